package dev.valmerio.unlegitlibrary.reflections.annotation.processing;

import dev.valmerio.unlegitlibrary.reflections.GenericReflectClass;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.scanners.Scanners;

/**
 * Collects members annotated with A from one package and hands each to a subclass hook;
 * persistentClass supplies the annotation type.
 */
public abstract class AnnotationProcessor<A extends Annotation> extends GenericReflectClass<A> {

    protected Set<Class<?>> projectClasses;
    protected Set<Class<?>> annotatedTypes;
    protected Set<Method> annotatedMethods;
    protected Set<Field> annotatedFields;
    protected Set<Constructor> annotatedConstructors;

    private final Reflections reflections;

    /**
     * Initializes the AnnotationProcessor to take the project classes from the
     * given package
     * @param packageName name of package you want to scan
     */
    public AnnotationProcessor(String packageName) {
        // The package is scanned once, here; reload queries that same scan again and cannot switch
        // to another package. Without named scanners only types are indexed.
        reflections = new Reflections(packageName, Scanners.SubTypes, Scanners.TypesAnnotated, Scanners.MethodsAnnotated, Scanners.FieldsAnnotated, Scanners.ConstructorsAnnotated);
        // Calling reload here means every set is filled before process can run, so process never
        // iterates a null field.
        reload();
    }

    /**
     * Reloads the annotated classes
     */
    public void reload() {
        // Each query replaces its set outright, so a set read before reload keeps its old content
        // afterwards.
        projectClasses = reflections.getSubTypesOf(Object.class);
        annotatedTypes = reflections.getTypesAnnotatedWith(persistentClass);
        annotatedMethods = reflections.getMethodsAnnotatedWith(persistentClass);
        annotatedFields = reflections.getFieldsAnnotatedWith(persistentClass);
        annotatedConstructors = reflections.getConstructorsAnnotatedWith(persistentClass);
    }

    /**
     * Processes the annotated classes
     */
    public void process() {
        // Order is fixed: all types, then methods, then fields, then constructors; subclasses
        // relying on types being handled first depend on this order.
        for (Class<?> type : annotatedTypes)
            processType(type);

        for (Method method : annotatedMethods)
            processMethod(method);

        for (Field field : annotatedFields)
            processField(field);

        for (Constructor constructor : annotatedConstructors)
            processConstructor(constructor);
    }

    /**
     * Processing methode for annotated types
     * @param type the annotated type
     */
    protected abstract void processType(Class<?> type);

    /**
     * Processing methode for annotated methods
     * @param method the methode
     */
    protected abstract void processMethod(Method method);

    /**
     * Processing method for annotated fields
     * @param field the field
     */
    protected abstract void processField(Field field);

    /**
     * Processing method for annotated constructors
     * @param constructor the constructor
     */
    protected abstract void processConstructor(Constructor constructor);
}
