package dev.valmerio.unlegitlibrary.reflections;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Gives a subclass the class of its type argument T, e.g. MyAnnotation for
 * {@code class Processor extends AnnotationProcessor<MyAnnotation>}.
 */
public abstract class GenericReflectClass<T> {

    /**
     * Set before any subclass constructor body runs, so subclass code can already read it.
     */
    protected final Class<T> persistentClass;

    @SuppressWarnings("unchecked")
    public GenericReflectClass() {
        Type type = getClass().getGenericSuperclass();
        // Walks up past subclasses that pass no type argument of their own.
        while (!(type instanceof ParameterizedType))
            type = ((Class<?>) type).getGenericSuperclass();
        // Only the first type argument is taken. A hierarchy with no parameterized superclass
        // reaches null past Object and fails with a NullPointerException.
        persistentClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
