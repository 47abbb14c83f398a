/*
 * Checks DependencyInjector by copying chosen nested classes into a temporary directory and
 * running init over a ClassFinder on it, so each test decides exactly which annotated classes
 * exist. The nested types cover singleton services, a prototype component, fields that name their
 * implementation, an AutoCloseable component, and an Accessor class whose wiring is refused. The
 * tests check what fetch returns, which setups make init throw, and what close does to the created
 * objects.
 */
package com.obmelix.starface.dependency;

import static org.junit.jupiter.api.Assertions.*;

import com.obmelix.starface.dependency.annotations.Accessor;
import com.obmelix.starface.dependency.annotations.Autowired;
import com.obmelix.starface.dependency.annotations.Component;
import com.obmelix.starface.dependency.annotations.Prototype;
import com.obmelix.starface.dependency.annotations.Service;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DependencyInjectorTest {

    interface Greeter {
    }

    interface Named {
    }

    /**
     * Implements two interfaces, and fetching by either one gives this same singleton.
     */
    @Service
    static class GreeterBean implements Greeter, Named {
    }

    /**
     * Alongside GreeterBean this makes a plain Greeter field ambiguous.
     */
    @Service
    static class OtherGreeterBean implements Greeter {
    }

    /**
     * As a prototype, each injected field and each fetch gets a new Counter, as the test at 240
     * and 241 shows.
     */
    @Component
    @Prototype
    static class Counter {
        @Autowired
        Greeter greeter;
    }

    @Service
    static class Holder {
        @Autowired
        Counter first;
        @Autowired
        Counter second;
        @Autowired
        Greeter greeter;
    }

    /**
     * The clazz value picks the implementation, so two Greeter beans cause no ambiguity here.
     */
    @Service
    static class Pair {
        @Autowired(clazz = GreeterBean.class)
        Greeter first;
        @Autowired(clazz = OtherGreeterBean.class)
        Greeter second;
    }

    /**
     * Its unqualified Greeter field makes init fail when there is no Greeter bean, or more than
     * one.
     */
    @Component
    static class Resource implements AutoCloseable {
        @Autowired
        Greeter greeter;
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * An Accessor class with an Autowired field makes init throw IllegalAccessException.
     */
    @Accessor
    static class Reader {
        @Autowired
        GreeterBean greeter;
    }

    @TempDir
    Path dir;

    /** An injector over a directory holding only the given classes, as the module directory holds the module's. */
    private DependencyInjector init(Class<?>... classes) throws Exception {
        // Each call gets its own subdirectory of the TempDir, so classes from one setup never leak
        // into another.
        Path root = Files.createTempDirectory(dir, "module");
        for (Class<?> clazz : classes) {
            // The path mirrors the binary name, for example
            // com/obmelix/starface/dependency/DependencyInjectorTest$Counter.class.
            Path file = root.resolve(clazz.getName().replace('.', '/') + ".class");
            Files.createDirectories(file.getParent());
            // The resource name is relative to the class's package: the binary name without the
            // package prefix, for example DependencyInjectorTest$Counter.class.
            Files.copy(clazz.getResourceAsStream(clazz.getName().substring(clazz.getPackageName().length() + 1) + ".class"), file);
        }
        // A random id gives each test an injector of its own.
        DependencyInjector di = DependencyInjector.getInstance(UUID.randomUUID());
        di.init(new ClassFinder(root.toString()));
        return di;
    }

    @Test
    void prototypeFieldsGetOwnInstancesAndInterfacesTheirOneImplementation() throws Exception {
        DependencyInjector di = init(GreeterBean.class, Counter.class, Holder.class);
        Holder holder = di.fetch(Holder.class);
        assertNotNull(holder.first);
        assertNotSame(holder.first, holder.second);
        // The fetched Counter is a third instance, distinct from both fields.
        assertNotSame(holder.first, di.fetch(Counter.class));
        assertSame(di.fetch(GreeterBean.class), holder.greeter);
        // The singleton Greeter is also what goes into the prototype Counter.
        assertSame(holder.greeter, holder.first.greeter);
        // With only one Greeter implementation present, fetching the interface resolves to it.
        assertSame(holder.greeter, di.fetch(Greeter.class));
        assertSame(holder.greeter, di.fetch(Named.class));
        di.close();
    }

    @Test
    void eachFieldGetsTheImplementationItNames() throws Exception {
        Pair pair = init(GreeterBean.class, OtherGreeterBean.class, Pair.class).fetch(Pair.class);
        assertInstanceOf(GreeterBean.class, pair.first);
        assertInstanceOf(OtherGreeterBean.class, pair.second);
    }

    @Test
    void forbiddenOrAmbiguousWiringIsRefused() {
        assertThrows(IllegalAccessException.class, () -> init(GreeterBean.class, Reader.class));
        // With two Greeter implementations, Resource's field is ambiguous, and with none it cannot
        // be filled, so both setups throw InstantiationException.
        assertThrows(InstantiationException.class, () -> init(GreeterBean.class, OtherGreeterBean.class, Resource.class));
        assertThrows(InstantiationException.class, () -> init(Resource.class));
    }

    @Test
    void closeClosesAutoCloseablesAndClearsFields() throws Exception {
        DependencyInjector di = init(GreeterBean.class, Resource.class);
        Resource resource = di.fetch(Resource.class);
        assertNotNull(resource.greeter);
        // close calls close on AutoCloseable instances and sets injected fields to null, and any
        // later fetch throws DependencyFetchException.
        di.close();
        assertTrue(resource.closed);
        assertNull(resource.greeter);
        assertThrows(DependencyInjector.DependencyFetchException.class, () -> di.fetch(Resource.class));
    }
}
