// Stand-in for the BungeeCord plug-in main class CloudNet's platform-inject generates for an entry class:
// the proxy's Plugin object (its proxy, its description, its data folder in the plugins folder). Its
// onDisable runs the entry point's onDisable once: platform-inject drops the loaded plug-in before it
// calls the entry point, so a second call finds nothing to disable.
package stubs.bungee;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

import java.util.concurrent.atomic.AtomicReference;

public final class StubPlugin extends Plugin {

    private final ProxyServer proxy;
    private final PluginDescription description = new PluginDescription();
    private final AtomicReference<Runnable> disableHook = new AtomicReference<>();

    StubPlugin(ProxyServer proxy, String name) {
        super(proxy, null);
        this.proxy = proxy;
        description.setName(name);
    }

    /** What onDisable runs, once. */
    public void setDisableHook(Runnable hook) {
        disableHook.set(hook);
    }

    /**
     * Plugin.onDisable in BungeeCord has an empty body; this one runs the hook.
     */
    @Override
    public void onDisable() {
        Runnable hook = disableHook.getAndSet(null);
        if (hook != null)
            hook.run();
    }

    @Override
    public ProxyServer getProxy() {
        return proxy;
    }

    @Override
    public PluginDescription getDescription() {
        return description;
    }
}
