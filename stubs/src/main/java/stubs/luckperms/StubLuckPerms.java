// Stand-in for the LuckPerms plug-in (its API jar is real): users with a primary group and permissions,
// groups with weight, prefix, suffix and permissions, loading, cached permission and meta data, and an
// event bus that delivers UserPromoteEvent / UserDemoteEvent when the host promotes or demotes a user
// along the groups ordered by weight. Registers itself with LuckPermsProvider, as the plug-in does.
package stubs.luckperms;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.actionlog.ActionLogger;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.EventSubscription;
import net.luckperms.api.event.LuckPermsEvent;
import net.luckperms.api.event.user.track.UserDemoteEvent;
import net.luckperms.api.event.user.track.UserPromoteEvent;
import net.luckperms.api.event.user.track.UserTrackEvent;
import net.luckperms.api.messaging.MessagingService;
import net.luckperms.api.messenger.MessengerProvider;
import net.luckperms.api.metastacking.MetaStackFactory;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.matcher.NodeMatcherFactory;
import net.luckperms.api.platform.Platform;
import net.luckperms.api.platform.PlayerAdapter;
import net.luckperms.api.platform.PluginMetadata;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.track.TrackManager;
import net.luckperms.api.util.Tristate;

import stubs.Proxies;

public final class StubLuckPerms implements LuckPerms {

    private final Map<String, GroupData> groups = new ConcurrentHashMap<>();
    private final Map<UUID, UserData> users = new ConcurrentHashMap<>();
    private final Set<UUID> loaded = ConcurrentHashMap.newKeySet();
    private final List<EventSubscription<?>> subscriptions = new CopyOnWriteArrayList<>();
    private final UserManager userManager;
    private final GroupManager groupManager;
    private final EventBus eventBus;

    /** With the group "default" (no weight, prefix or suffix); registered as LuckPermsProvider's instance. */
    public StubLuckPerms() {
        groups.put("default", new GroupData("default", OptionalInt.empty(), null, null));
        userManager = Proxies.of(UserManager.class, (name, args) -> switch (name) {
            case "loadUser" -> CompletableFuture.completedFuture(load((UUID) args[0]));
            case "getUser" -> args[0] instanceof UUID uuid ? loadedUser(uuid) : Proxies.UNANSWERED;
            default -> Proxies.UNANSWERED;
        });
        groupManager = Proxies.of(GroupManager.class, (name, args) -> switch (name) {
            case "getGroup" -> Optional.ofNullable(groups.get(((String) args[0]).toLowerCase())).map(group -> group.api).orElse(null);
            // Completes at once without reading any storage; the groups here exist only in memory,
            // made by the constructor and createGroup.
            case "loadAllGroups" -> CompletableFuture.completedFuture(null);
            default -> Proxies.UNANSWERED;
        });
        eventBus = Proxies.of(EventBus.class, (name, args) -> switch (name) {
            // Takes only the last two arguments, so the plugin argument of the three-argument
            // overload is ignored and the subscription is not closed when that plugin disables,
            // unlike LuckPerms.
            case "subscribe" -> subscribe((Class<?>) args[args.length - 2], (Consumer<?>) args[args.length - 1]);
            default -> Proxies.UNANSWERED;
        });
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, this);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    // ---- hooks for the host ----

    public Group createGroup(String name, int weight, String prefix, String suffix) {
        GroupData group = new GroupData(name.toLowerCase(), OptionalInt.of(weight), prefix, suffix);
        groups.put(group.name, group);
        return group.api;
    }

    public void addGroupPermission(String group, String node) {
        group(group).permissions.put(node.toLowerCase(), true);
    }

    public void addPermission(UUID uuid, String node) {
        user(uuid).permissions.put(node.toLowerCase(), true);
    }

    /** Makes the group the user's primary (and only) group. */
    public void setGroup(UUID uuid, String group) {
        user(uuid).primaryGroup = group(group).name;
    }

    /** Moves the user to the group of next higher weight and fires UserPromoteEvent; null at the top. */
    public String promote(UUID uuid) {
        return move(uuid, 1);
    }

    /** Moves the user to the group of next lower weight and fires UserDemoteEvent; null at the bottom. */
    public String demote(UUID uuid) {
        return move(uuid, -1);
    }

    /** The user's own nodes, then its group's; "*" and "a.b.*" grant what they cover. */
    public boolean hasPermission(UUID uuid, String node) {
        return check(user(uuid), node).asBoolean();
    }

    // ---- the LuckPerms API ----

    public UserManager getUserManager() {
        return userManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public String getServerName() {
        // This member and the ones after it throw UnsupportedOperationException instead of
        // returning the services LuckPerms provides.
        throw unused("getServerName");
    }

    public TrackManager getTrackManager() {
        throw unused("getTrackManager");
    }

    public <T> PlayerAdapter<T> getPlayerAdapter(Class<T> playerClass) {
        throw unused("getPlayerAdapter");
    }

    public Platform getPlatform() {
        throw unused("getPlatform");
    }

    public PluginMetadata getPluginMetadata() {
        throw unused("getPluginMetadata");
    }

    public Optional<MessagingService> getMessagingService() {
        throw unused("getMessagingService");
    }

    public ActionLogger getActionLogger() {
        throw unused("getActionLogger");
    }

    public ContextManager getContextManager() {
        throw unused("getContextManager");
    }

    public MetaStackFactory getMetaStackFactory() {
        throw unused("getMetaStackFactory");
    }

    public CompletableFuture<Void> runUpdateTask() {
        throw unused("runUpdateTask");
    }

    public void registerMessengerProvider(MessengerProvider messengerProvider) {
        throw unused("registerMessengerProvider");
    }

    public NodeBuilderRegistry getNodeBuilderRegistry() {
        throw unused("getNodeBuilderRegistry");
    }

    public QueryOptionsRegistry getQueryOptionsRegistry() {
        throw unused("getQueryOptionsRegistry");
    }

    public NodeMatcherFactory getNodeMatcherFactory() {
        throw unused("getNodeMatcherFactory");
    }

    // ---- inside ----

    private static UnsupportedOperationException unused(String member) {
        return new UnsupportedOperationException("LuckPerms." + member + " is not used by the project");
    }

    private UserData user(UUID uuid) {
        return users.computeIfAbsent(uuid, UserData::new);
    }

    private GroupData group(String name) {
        GroupData group = groups.get(name.toLowerCase());
        if (group == null)
            throw new IllegalArgumentException("no group " + name);
        return group;
    }

    private User load(UUID uuid) {
        loaded.add(uuid);
        return user(uuid).api;
    }

    private User loadedUser(UUID uuid) {
        return loaded.contains(uuid) ? user(uuid).api : null;
    }

    private Tristate check(UserData user, String node) {
        Tristate own = lookup(user.permissions, node.toLowerCase());
        // Only the primary group is consulted and groups have no parents, whereas LuckPerms
        // resolves every group the user inherits, directly or through other groups.
        GroupData group = groups.get(user.primaryGroup);
        return own != Tristate.UNDEFINED || group == null ? own : lookup(group.permissions, node.toLowerCase());
    }

    private static Tristate lookup(Map<String, Boolean> permissions, String node) {
        Boolean value = permissions.get(node);
        for (int dot = node.lastIndexOf('.'); value == null && dot > 0; dot = node.lastIndexOf('.', dot - 1))
            value = permissions.get(node.substring(0, dot) + ".*");
        if (value == null)
            value = permissions.get("*");
        return Tristate.of(value);
    }

    private String move(UUID uuid, int step) {
        UserData user = user(uuid);
        List<GroupData> track = new ArrayList<>(groups.values());
        // LuckPerms promotes along a track's own list of groups; here the track is every group
        // sorted by weight, a missing weight counting as 0 and ties broken by name, so "default"
        // (0) sits below a group of weight 10.
        track.sort(Comparator.<GroupData>comparingInt(group -> group.weight.orElse(0)).thenComparing(group -> group.name));
        int to = track.indexOf(groups.get(user.primaryGroup)) + step;
        if (to < 0 || to >= track.size())
            return null;
        user.primaryGroup = track.get(to).name;
        Class<? extends UserTrackEvent> type = step > 0 ? UserPromoteEvent.class : UserDemoteEvent.class;
        // Only getUser is answered; the track, action and from/to groups that LuckPerms's track
        // events carry are not.
        post(Proxies.of(type, (name, args) -> switch (name) {
            case "getUser" -> user.api;
            default -> Proxies.UNANSWERED;
        }));
        return track.get(to).name;
    }

    private EventSubscription<?> subscribe(Class<?> eventClass, Consumer<?> handler) {
        EventSubscription<?>[] subscription = new EventSubscription<?>[1];
        subscription[0] = Proxies.of(EventSubscription.class, (name, args) -> switch (name) {
            case "getEventClass" -> eventClass;
            case "getHandler" -> handler;
            case "close" -> {
                subscriptions.remove(subscription[0]);
                yield null;
            }
            default -> Proxies.UNANSWERED;
        });
        subscriptions.add(subscription[0]);
        return subscription[0];
    }

    // Handlers run at once, one after another; one that throws is reported and the others still run
    @SuppressWarnings("unchecked")
    private void post(LuckPermsEvent event) {
        for (EventSubscription<?> subscription : subscriptions) {
            if (!subscription.getEventClass().isInstance(event))
                continue;
            try {
                ((Consumer<LuckPermsEvent>) subscription.getHandler()).accept(event);
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
    }

    private CachedDataManager cachedData(Function<String, Tristate> permissions, Supplier<GroupData> group) {
        CachedPermissionData permissionData = Proxies.of(CachedPermissionData.class, (name, args) -> switch (name) {
            case "checkPermission" -> permissions.apply((String) args[0]);
            default -> Proxies.UNANSWERED;
        });
        CachedMetaData metaData = Proxies.of(CachedMetaData.class, (name, args) -> switch (name) {
            // The user's prefix and suffix come straight from its primary group, not from meta
            // nodes chosen by priority as in LuckPerms.
            case "getPrefix" -> group.get() == null ? null : group.get().prefix;
            case "getSuffix" -> group.get() == null ? null : group.get().suffix;
            default -> Proxies.UNANSWERED;
        });
        return Proxies.of(CachedDataManager.class, (name, args) -> switch (name) {
            case "getPermissionData" -> permissionData;
            case "getMetaData" -> metaData;
            default -> Proxies.UNANSWERED;
        });
    }

    private final class GroupData {
        final String name;
        final OptionalInt weight;
        final String prefix;
        final String suffix;
        final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
        final Group api;

        GroupData(String name, OptionalInt weight, String prefix, String suffix) {
            this.name = name;
            this.weight = weight;
            this.prefix = prefix;
            this.suffix = suffix;
            CachedDataManager cachedData = cachedData(node -> lookup(permissions, node.toLowerCase()), () -> this);
            api = Proxies.of(Group.class, (method, args) -> switch (method) {
                case "getName" -> name;
                case "getWeight" -> weight;
                case "getCachedData" -> cachedData;
                default -> Proxies.UNANSWERED;
            });
        }
    }

    private final class UserData {
        final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
        volatile String primaryGroup = "default";
        final User api;

        UserData(UUID uuid) {
            CachedDataManager cachedData = cachedData(node -> check(this, node), () -> groups.get(primaryGroup));
            api = Proxies.of(User.class, (method, args) -> switch (method) {
                case "getUniqueId" -> uuid;
                case "getPrimaryGroup" -> primaryGroup;
                case "getCachedData" -> cachedData;
                default -> Proxies.UNANSWERED;
            });
        }
    }
}
