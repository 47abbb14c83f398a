package com.obmelix.starface.dependency;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Finds annotated classes in a directory. Every jar below the directory and every class file below
 * it (named by its path relative to the directory) is searched.
 */
public class ClassFinder {

    private static final String CLASS_SUFFIX = ".class";
    private static final String JAR_SUFFIX = ".jar";

    private final String directory;

    /**
     * constructor
     *
     * @param directory the directory holding the jars and class files to search
     */
    public ClassFinder(String directory) {
        this.directory = directory;
    }

    /**
     * Find all classes in the package (or one of its subpackages) that carry the annotation. The
     * classes are loaded with the class loader of this class, without being initialized. A class
     * that cannot be loaded is skipped.
     *
     * @param packageName the package to search, e.g. "com.obmelix"
     * @param annotation the annotation the classes have to carry
     * @return a new modifiable set of the found classes
     * @throws UncheckedIOException the directory is missing or cannot be read
     */
    public Set<Class<?>> find(String packageName, Class<? extends Annotation> annotation) {
        String prefix = packageName + ".";
        Set<Class<?>> result = new HashSet<>();
        for (String name : findClassNames()) {
            if (!name.startsWith(prefix)) {
                continue;
            }
            try {
                Class<?> clazz = Class.forName(name, false, ClassFinder.class.getClassLoader());
                if (clazz.isAnnotationPresent(annotation)) {
                    result.add(clazz);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable with this class loader, e.g. a missing dependency
            }
        }
        return result;
    }

    // ---------------- private methods ----------------

    /**
     * Names of all classes in the jars and class files below the directory.
     */
    private List<String> findClassNames() {
        Path root = Paths.get(directory);
        if (!Files.isDirectory(root)) {
            throw new UncheckedIOException(new IOException(
                    String.format("Directory %s does not exist or is not a directory", directory)));
        }
        List<String> names = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                String fileName = path.getFileName().toString();
                if (fileName.endsWith(JAR_SUFFIX)) {
                    names.addAll(findClassNamesInJar(path));
                } else if (fileName.endsWith(CLASS_SUFFIX)) {
                    addClassName(names, root.relativize(path).toString().replace('\\', '/'));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(String.format("Could not read directory %s", directory), e);
        } catch (UncheckedIOException e) {
            throw new UncheckedIOException(String.format("Could not read directory %s", directory), e.getCause());
        }
        return names;
    }

    /**
     * Names of all classes in a jar.
     */
    private List<String> findClassNamesInJar(Path jar) throws IOException {
        List<String> names = new ArrayList<>();
        try (JarFile jarFile = new JarFile(jar.toFile())) {
            for (JarEntry entry : (Iterable<JarEntry>) jarFile.stream()::iterator) {
                if (!entry.isDirectory()) {
                    addClassName(names, entry.getName());
                }
            }
        } catch (IOException e) {
            // The jar is named here, the directory by the caller.
            throw new IOException(String.format("Could not read jar %s", jar), e);
        }
        return names;
    }

    /**
     * Turns a path like "com/obmelix/Foo.class" into "com.obmelix.Foo" and adds it. Other files
     * and module-info / package-info are skipped.
     */
    private void addClassName(List<String> names, String path) {
        if (!path.endsWith(CLASS_SUFFIX) || path.endsWith("module-info.class")
                || path.endsWith("package-info.class")) {
            return;
        }
        names.add(path.substring(0, path.length() - CLASS_SUFFIX.length()).replace('/', '.'));
    }
}
