// Stand-in for the CloudNet node and wrapper around this service (CloudNet itself is not here; its API
// jars are real): the network's services and players, CloudNet's PlayerManager and PlayerExecutor over
// them, this service's ServiceInfoHolder and WrapperConfiguration, the driver's own DefaultEventManager
// and the bridge's own BridgeServiceHelper. login/logout fire the bridge's proxy login/disconnect events.
package stubs.cloud;

import eu.cloudnetservice.driver.document.Document;
import eu.cloudnetservice.driver.event.DefaultEventManager;
import eu.cloudnetservice.driver.event.EventManager;
import eu.cloudnetservice.driver.network.HostAndPort;
import eu.cloudnetservice.driver.provider.CloudServiceFactory;
import eu.cloudnetservice.driver.provider.ServiceTaskProvider;
import eu.cloudnetservice.driver.service.ProcessConfiguration;
import eu.cloudnetservice.driver.service.ProcessSnapshot;
import eu.cloudnetservice.driver.service.ServiceConfiguration;
import eu.cloudnetservice.driver.service.ServiceCreateResult;
import eu.cloudnetservice.driver.service.ServiceEnvironmentType;
import eu.cloudnetservice.driver.service.ServiceInfoSnapshot;
import eu.cloudnetservice.driver.service.ServiceLifeCycle;
import eu.cloudnetservice.driver.service.ServiceTask;
import eu.cloudnetservice.modules.bridge.BridgeServiceHelper;
import eu.cloudnetservice.modules.bridge.event.BridgeProxyPlayerDisconnectEvent;
import eu.cloudnetservice.modules.bridge.event.BridgeProxyPlayerLoginEvent;
import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;
import eu.cloudnetservice.modules.bridge.player.CloudPlayer;
import eu.cloudnetservice.modules.bridge.player.NetworkPlayerProxyInfo;
import eu.cloudnetservice.modules.bridge.player.NetworkServiceInfo;
import eu.cloudnetservice.modules.bridge.player.PlayerManager;
import eu.cloudnetservice.modules.bridge.player.PlayerProvider;
import eu.cloudnetservice.modules.bridge.player.executor.PlayerExecutor;
import eu.cloudnetservice.modules.bridge.player.executor.ServerSelectorType;
import eu.cloudnetservice.wrapper.configuration.WrapperConfiguration;
import eu.cloudnetservice.wrapper.holder.ServiceInfoHolder;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import stubs.Inbox;
import stubs.Proxies;
import stubs.bukkit.ClickCallbacks;

/**
 * Keeps the network's services and players in maps guarded by this object's lock. CloudNet's
 * PlayerManager, ServiceInfoHolder and WrapperConfiguration, and the task and factory lookups of
 * the bridge helper, are answered from those maps through Proxies. login, logout, connect and kick
 * change that state in this process, then fire events or listeners outside the lock.
 */
public final class StubNetwork {

    private static final int PROTOCOL_VERSION = 772;

    private final EventManager eventManager = new DefaultEventManager();
    private final Map<String, ServiceInfoSnapshot> services = new LinkedHashMap<>();
    private final Map<UUID, CloudOfflinePlayer> registered = new LinkedHashMap<>();
    private final Map<UUID, CloudPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, List<String>> connections = new HashMap<>();
    private final ServiceInfoSnapshot self;
    private final ServiceInfoSnapshot proxy;
    private final PlayerManager playerManager;
    private final ServiceInfoHolder serviceInfoHolder;
    private final WrapperConfiguration wrapperConfiguration;
    private final BridgeServiceHelper bridgeServiceHelper;
    private final String fallback;
    private volatile BiConsumer<UUID, String> kickListener = (uuid, reason) -> {};
    private volatile BiConsumer<UUID, String> connectListener = (uuid, service) -> {};

    /** A network whose service for this host is a Minecraft server, e.g. ("Lobby", 1) for "Lobby-1". */
    public StubNetwork(String taskName, int taskServiceId) {
        this(taskName, taskServiceId, ServiceEnvironmentType.MINECRAFT_SERVER);
    }

    /**
     * A network whose service for this host is taskName-taskServiceId of the given environment; players
     * log in through a proxy service "Proxy-1" (this service itself if it is a BungeeCord one).
     */
    public StubNetwork(String taskName, int taskServiceId, ServiceEnvironmentType environment) {
        self = addService(taskName, taskServiceId, environment.name(), taskName);
        proxy = environment.equals(ServiceEnvironmentType.BUNGEECORD) ? self : addService("Proxy", 1, ServiceEnvironmentType.BUNGEECORD.name(), "Proxy");
        fallback = self.name();
        playerManager = Proxies.of(PlayerManager.class, (name, args) -> switch (name) {
            case "onlinePlayer" -> onlinePlayer((UUID) args[0]);
            case "firstOnlinePlayer" -> first(onlinePlayers(), (String) args[0]);
            case "onlinePlayers" -> args.length == 0 ? provider(onlinePlayers()) : Proxies.UNANSWERED;
            case "onlineCount" -> onlinePlayers().size();
            case "offlinePlayer" -> offlinePlayer((UUID) args[0]);
            case "firstOfflinePlayer" -> first(registeredPlayers(), (String) args[0]);
            case "registeredPlayers" -> registeredPlayers();
            case "registeredCount" -> (long) registeredPlayers().size();
            // Each call builds a new Executor that acts on this object's maps within the same
            // call, instead of passing the request to a proxy.
            case "playerExecutor" -> new Executor((UUID) args[0]);
            default -> Proxies.UNANSWERED;
        });
        serviceInfoHolder = Proxies.of(ServiceInfoHolder.class, (name, args) -> switch (name) {
            case "serviceInfo", "lastServiceInfo" -> self;
            default -> Proxies.UNANSWERED;
        });
        wrapperConfiguration = Proxies.of(WrapperConfiguration.class, (name, args) -> switch (name) {
            case "serviceConfiguration" -> self.configuration();
            case "serviceInfoSnapshot" -> self;
            default -> Proxies.UNANSWERED;
        });
        // changeToIngame(true) asks for this service's task and has a new service of it created
        ServiceTaskProvider tasks = Proxies.of(ServiceTaskProvider.class, (name, args) -> switch (name) {
            case "serviceTask" -> task((String) args[0]);
            default -> Proxies.UNANSWERED;
        });
        CloudServiceFactory factory = Proxies.of(CloudServiceFactory.class, (name, args) -> switch (name) {
            case "createCloudService" -> create((ServiceConfiguration) args[0]);
            default -> Proxies.UNANSWERED;
        });
        bridgeServiceHelper = new BridgeServiceHelper(tasks, factory, wrapperConfiguration);
    }

    public PlayerManager playerManager() {
        return playerManager;
    }

    public EventManager eventManager() {
        return eventManager;
    }

    public ServiceInfoHolder serviceInfoHolder() {
        return serviceInfoHolder;
    }

    public WrapperConfiguration wrapperConfiguration() {
        return wrapperConfiguration;
    }

    public BridgeServiceHelper bridgeServiceHelper() {
        return bridgeServiceHelper;
    }

    /** This host's service name, e.g. "Lobby-1". */
    public String serviceName() {
        return self.name();
    }

    /** Names of every service of the network, in the order they became known. */
    public synchronized List<String> services() {
        return new ArrayList<>(services.keySet());
    }

    /** Makes a Minecraft server service known, e.g. ("Lobby-2", "Lobby"); its groups default to its task. */
    public synchronized String addService(String serviceName, String... groups) {
        int split = serviceName.lastIndexOf('-');
        String task = serviceName.substring(0, split);
        return addService(task, Integer.parseInt(serviceName.substring(split + 1)), ServiceEnvironmentType.MINECRAFT_SERVER.name(), groups.length == 0 ? new String[]{task} : groups).name();
    }

    /** Told (player, reason text) after a player was kicked, before the disconnect event. */
    public void setKickListener(BiConsumer<UUID, String> listener) {
        kickListener = listener;
    }

    /** Told (player, service name) after a player was sent to another service. */
    public void setConnectListener(BiConsumer<UUID, String> listener) {
        connectListener = listener;
    }

    /**
     * A player joins the network through the proxy and is connected to serviceName (made known if it
     * is not); fires BridgeProxyPlayerLoginEvent.
     */
    public CloudPlayer login(String name, UUID uuid, InetSocketAddress address, String serviceName) {
        return login(name, uuid, address, serviceName, () -> {});
    }

    /**
     * As login; onProxy (the proxy's own PostLoginEvent) runs once the network knows the player, before
     * the login event comes back from the node; none comes if he was kicked meanwhile.
     */
    public CloudPlayer login(String name, UUID uuid, InetSocketAddress address, String serviceName, Runnable onProxy) {
        CloudPlayer player;
        synchronized (this) {
            NetworkServiceInfo proxyInfo = NetworkServiceInfo.fromServiceInfoSnapshot(proxy);
            NetworkPlayerProxyInfo info = new NetworkPlayerProxyInfo(uuid, name, null, PROTOCOL_VERSION, HostAndPort.fromSocketAddress(address), proxy.address(), true, proxyInfo);
            CloudOfflinePlayer known = registered.get(uuid);
            long now = System.currentTimeMillis();
            player = new CloudPlayer(info, proxyInfo, NetworkServiceInfo.fromServiceInfoSnapshot(service(serviceName)), null, Document.newJsonDocument(),
                    name, known == null ? now : known.firstLoginTimeMillis(), now, info, known == null ? Document.newJsonDocument() : known.propertyHolder());
            online.put(uuid, player);
            registered.put(uuid, CloudOfflinePlayer.offlineCopy(player));
        }
        onProxy.run();
        if (onlinePlayer(uuid) != null)
            eventManager.callEvent(new BridgeProxyPlayerLoginEvent(player));
        return player;
    }

    /** The player leaves the network; fires BridgeProxyPlayerDisconnectEvent. Nothing if not online. */
    public void logout(UUID uuid) {
        CloudPlayer player;
        synchronized (this) {
            player = online.remove(uuid);
        }
        if (player != null)
            eventManager.callEvent(new BridgeProxyPlayerDisconnectEvent(player));
    }

    /** Every service the player was sent to, oldest first. */
    public synchronized List<String> connections(UUID uuid) {
        return new ArrayList<>(connections.getOrDefault(uuid, List.of()));
    }

    /** How many online players are on the service. */
    public synchronized long playerCount(String serviceName) {
        return online.values().stream().filter(player -> serviceName.equals(player.connectedService().serverName())).count();
    }

    private synchronized CloudPlayer onlinePlayer(UUID uuid) {
        return online.get(uuid);
    }

    private synchronized CloudOfflinePlayer offlinePlayer(UUID uuid) {
        return registered.get(uuid);
    }

    private synchronized List<CloudPlayer> onlinePlayers() {
        return new ArrayList<>(online.values());
    }

    private synchronized List<CloudOfflinePlayer> registeredPlayers() {
        return new ArrayList<>(registered.values());
    }

    private static <P extends CloudOfflinePlayer> P first(List<P> players, String name) {
        return players.stream().filter(player -> player.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private static PlayerProvider provider(List<CloudPlayer> players) {
        return new PlayerProvider() {
            public Collection<CloudPlayer> players() {
                return players;
            }

            public Collection<UUID> uniqueIds() {
                return players.stream().map(CloudPlayer::uniqueId).toList();
            }

            public Collection<String> names() {
                return players.stream().map(CloudPlayer::name).toList();
            }

            public int count() {
                return players.size();
            }
        };
    }

    private ServiceInfoSnapshot addService(String taskName, int taskServiceId, String environment, String... groups) {
        ServiceConfiguration configuration = ServiceConfiguration.builder().taskName(taskName).taskId(taskServiceId).environment(environment)
                .node("Node-1").groups(Set.of(groups)).startPort(25565 + services.size()).build();
        long now = System.currentTimeMillis();
        ServiceInfoSnapshot service = new ServiceInfoSnapshot(now, new HostAndPort("127.0.0.1", configuration.port()), ProcessSnapshot.empty(),
                configuration, now, ServiceLifeCycle.RUNNING, Document.newJsonDocument());
        services.put(service.name(), service);
        return service;
    }

    private synchronized ServiceInfoSnapshot service(String serviceName) {
        if (!services.containsKey(serviceName))
            addService(serviceName);
        return services.get(serviceName);
    }

    private synchronized ServiceTask task(String taskName) {
        return services.values().stream().filter(service -> service.serviceId().taskName().equals(taskName)).findFirst()
                .map(service -> ServiceTask.builder().name(taskName).groups(service.configuration().groups())
                        .processConfiguration(ProcessConfiguration.builder(service.configuration().processConfig())).startPort(service.configuration().port()).build())
                .orElse(null);
    }

    // The node would start the new service; here it becomes known to the network as the next id of its task
    private synchronized ServiceCreateResult create(ServiceConfiguration configuration) {
        String taskName = configuration.serviceId().taskName();
        int id = 1;
        while (services.containsKey(taskName + "-" + id))
            id++;
        addService(taskName, id, configuration.processConfig().environment(), configuration.groups().toArray(String[]::new));
        return ServiceCreateResult.deferred(UUID.randomUUID());
    }

    private synchronized String select(Predicate<ServiceInfoSnapshot> filter, ServerSelectorType type) {
        List<String> candidates = services.values().stream().filter(service -> service != proxy).filter(filter).map(ServiceInfoSnapshot::name).toList();
        if (candidates.isEmpty())
            return null;
        Comparator<String> byPlayers = Comparator.comparingLong(this::playerCount);
        return switch (type) {
            case LOWEST_PLAYERS -> candidates.stream().min(byPlayers).orElseThrow();
            case HIGHEST_PLAYERS -> candidates.stream().max(byPlayers).orElseThrow();
            case RANDOM -> candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
        };
    }

    private void connect(UUID uuid, String serviceName) {
        CloudPlayer player;
        synchronized (this) {
            player = online.get(uuid);
            if (player == null || serviceName == null || Objects.equals(serviceName, player.connectedService().serverName()))
                return;
            // The move takes effect at once, with no proxy involved, so playerCount and a later
            // select already count the player on the new service.
            player.connectedService(NetworkServiceInfo.fromServiceInfoSnapshot(service(serviceName)));
            connections.computeIfAbsent(uuid, key -> new ArrayList<>()).add(serviceName);
        }
        Inbox.deliver(player.name(), "connected to " + serviceName);
        connectListener.accept(uuid, serviceName);
    }

    private void kick(UUID uuid, String reason) {
        CloudPlayer player = onlinePlayer(uuid);
        if (player == null)
            return;
        Inbox.deliver(player.name(), "kicked: " + reason);
        kickListener.accept(uuid, reason);
        // The kick removes the player and fires the disconnect event in this same call, right
        // after the kick listener runs; nothing waits for a proxy to drop the connection.
        logout(uuid);
    }

    private static String text(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    /** What the proxy does for one player, whether on this service or another. */
    private final class Executor implements PlayerExecutor {

        private final UUID uuid;

        private Executor(UUID uuid) {
            this.uuid = uuid;
        }

        public UUID uniqueId() {
            return uuid;
        }

        public void connect(String serviceName) {
            StubNetwork.this.connect(uuid, serviceName);
        }

        public void connectSelecting(ServerSelectorType selectorType) {
            StubNetwork.this.connect(uuid, select(service -> true, selectorType));
        }

        public void connectToFallback() {
            StubNetwork.this.connect(uuid, fallback);
        }

        public void connectToGroup(String group, ServerSelectorType selectorType) {
            StubNetwork.this.connect(uuid, select(service -> service.configuration().groups().contains(group), selectorType));
        }

        public void connectToTask(String task, ServerSelectorType selectorType) {
            StubNetwork.this.connect(uuid, select(service -> service.serviceId().taskName().equals(task), selectorType));
        }

        public void kick(Component message) {
            StubNetwork.this.kick(uuid, text(message));
        }

        public void sendChatMessage(Component message, String permission) {
            CloudPlayer player = onlinePlayer(uuid);
            if (player != null) {
                Inbox.deliver(player.name(), text(message));
                ClickCallbacks.received(player.name(), message);
            }
        }

        public void sendTitle(Title title) {
            // This throws here, while CloudNet's executor passes the title on to the player;
            // plugin messages and spoofed commands below do the same.
            throw new UnsupportedOperationException("PlayerExecutor.sendTitle is not used by the project");
        }

        public void sendPluginMessage(String channel, byte[] data) {
            throw new UnsupportedOperationException("PlayerExecutor.sendPluginMessage is not used by the project");
        }

        public void spoofCommandExecution(String command, boolean redirectToServer) {
            throw new UnsupportedOperationException("PlayerExecutor.spoofCommandExecution is not used by the project");
        }
    }
}
