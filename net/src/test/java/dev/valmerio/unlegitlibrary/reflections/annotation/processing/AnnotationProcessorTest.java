/*
 * Records each callback of an AnnotationProcessor as text, so one list comparison checks both what
 * was found in the fixture package and the order of the calls. The expected list holds the
 * annotated type, method, field and constructor of Sample, in that order.
 */
package dev.valmerio.unlegitlibrary.reflections.annotation.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.valmerio.unlegitlibrary.reflections.annotation.processing.fixture.Marked;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnnotationProcessorTest {

    /**
     * Each process method appends one labelled entry, so the list shows the order in which the
     * processor reached the elements.
     */
    private static final class Recorder extends AnnotationProcessor<Marked> {
        final List<String> processed = new ArrayList<>();

        Recorder() {
            // Scans only the package that holds the Marked fixture, so elements elsewhere cannot
            // enter the list.
            super(Marked.class.getPackageName());
        }

        protected void processType(Class<?> type) {
            processed.add("type " + type.getSimpleName());
        }

        protected void processMethod(Method method) {
            processed.add("method " + method.getName());
        }

        protected void processField(Field field) {
            processed.add("field " + field.getName());
        }

        protected void processConstructor(Constructor constructor) {
            processed.add("constructor " + constructor.getDeclaringClass().getSimpleName());
        }
    }

    @Test
    void processesThePackagesAnnotatedTypesMethodsFieldsAndConstructorsInOrder() {
        Recorder recorder = new Recorder();
        recorder.process();
        // One entry of each kind, in the order type, method, field, constructor.
        assertEquals(List.of("type Sample", "method run", "field count", "constructor Sample"), recorder.processed);
    }
}
