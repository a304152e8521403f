// Helper for the stand-ins of wide host interfaces (CloudNet, LuckPerms): a java.lang.reflect.Proxy that
// answers only the members the project calls. Default members run as the interface writes them; any
// other member throws UnsupportedOperationException.
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class Proxies {

    /** What an {@link Answer} returns for a member it does not answer. */
    public static final Object UNANSWERED = new Object();

    @FunctionalInterface
    public interface Answer {
        /** The result of the call of the member named {@code method}, or {@link #UNANSWERED}. */
        Object answer(String method, Object[] args) throws Throwable;
    }

    private Proxies() {}

    public static <T> T of(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> type.getSimpleName() + " stand-in";
                };
            }
            Object result = answer.answer(method.getName(), args == null ? new Object[0] : args);
            if (result != UNANSWERED)
                return result;
            if (method.isDefault())
                return InvocationHandler.invokeDefault(proxy, method, args);
            throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not used by the project");
        }));
    }
}
