package com.obmelix.starface.dependency;

import com.obmelix.starface.dependency.annotations.Accessor;
import com.obmelix.starface.dependency.annotations.Autowired;
import com.obmelix.starface.dependency.annotations.Component;
import com.obmelix.starface.dependency.annotations.Prototype;
import com.obmelix.starface.dependency.annotations.Service;
import com.obmelix.starface.dependency.annotations.Task;

import de.starface.core.component.StarfaceComponent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;

public class DependencyInjector {

    private static final String PROJECT_PACKAGE = "com.obmelix";
    private static final String JAVA_PACKAGE = "java";

    private static Map<UUID, DependencyInjector> instances = new ConcurrentHashMap<>();

    private final Map<Class<?>, Object> dependencyObjects = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> taskObjects = new ConcurrentHashMap<>();

    private final UUID moduleInstanceId;
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    private Object component;

    private DependencyInjector(UUID moduleInstanceId) {
        this.moduleInstanceId = moduleInstanceId;
    }

    /**
     * Synchronized so callers with the same id share one injector. It is created unloaded and
     * stays registered until close() runs after a successful init.
     */
    public synchronized static DependencyInjector getInstance(UUID moduleInstanceId){
        if(!instances.containsKey(moduleInstanceId)){
            instances.put(moduleInstanceId, new DependencyInjector(moduleInstanceId));
        }
        return instances.get(moduleInstanceId);
    }

    /**
     * True only once init has finished; an injector from getInstance without init reports false.
     */
    public synchronized static boolean isUp(UUID moduleInstanceId){
        return instances.containsKey(moduleInstanceId) && instances.get(moduleInstanceId).loaded.get();
    }

    /**
     * Fetch object with specified type.
     */
    public <D> D fetch(Class<D> type){
        return _fetch(type);
    }

    /**
     * Close DependencyInjector and delete all objects. Does nothing if it is not loaded.
     */
    public void close(){
        // getAndSet makes a repeated or concurrent close a no-op. It turns loaded off first, so
        // isUp is already false during teardown.
        if(!loaded.getAndSet(false)){
            return;
        }
        // Component is nulled before _clearAndClose, so that method skips clearing the component's
        // own autowired fields.
        component = null;
        _clearAndClose();
        instances.remove(moduleInstanceId);
    }

    /**
     * Add manually initialized object which is not automatically initialized by depedency injection.
     * This method has to be called BEFORE calling {@link #init(ClassFinder)}
     */
    public void addDependency(Class<?> clazz, Object obj){
        // Must run before init, because init reads dependencyObjects only once while wiring.
        if(loaded.get()){
            throw new RuntimeException("Too late, the DependencyInjector was already " +
                    "initialized");
        }
        dependencyObjects.put(clazz, obj);
    }

    /**
     * Search package for injectable objects, link those objects with annotation {@link Autowired} and initialize
     * those fields. This initialization method uses an empty {@link StarfaceComponent}.
     */
    public void init(ClassFinder classFinder) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // A component that never starts. It is the object whose fields get injected and the class
        // getType compares against for STARFACE_COMPONENT.
        init(classFinder, new StarfaceComponent() {
            @Override protected void startComponent() throws Throwable {}
            @Override protected boolean startupCondition() {return false;}
            @Override protected void shutdownComponent() throws Throwable {}
        });
    }

    /**
     * Search package for injectable objects, link those objects with annotation {@link Autowired} and initialize
     * those fields. This initialization method needs an object of type {@link StarfaceComponent} for who the
     * dependencies are injected.
     */
    public synchronized void init(ClassFinder classFinder, StarfaceComponent componentObj) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // After a successful init, later calls return without rescanning. Because loaded is set
        // only at the end, a failed init leaves it false and can be called again.
        if(loaded.get()){
            return;
        }
        this.component = componentObj;

        // Puts this injector back into the registry when init runs on a reference that close() had
        // removed.
        if(!instances.containsKey(moduleInstanceId)){
            instances.put(moduleInstanceId, this);
        }
        // Makes the injector itself autowirable and fetchable.
        this.dependencyObjects.put(DependencyInjector.class, this);

        // Find all interesting Classes which are Injectable
        Set<Class<?>> injectingClasses;
        // Only classes under "com.obmelix" are scanned. Services, accessors and components share one
        // singleton map.
        injectingClasses = classFinder.find(PROJECT_PACKAGE, Service.class);
        injectingClasses.addAll(classFinder.find(PROJECT_PACKAGE, Accessor.class));
        injectingClasses.addAll(classFinder.find(PROJECT_PACKAGE, Component.class));

        // Every scanned class needs a no-argument constructor of any visibility, otherwise init
        // aborts with NoSuchMethodException. One instance is made even for @Prototype classes and
        // acts as their template.
        Map<Class<?>, Object> instanciatedClasses = instanciateClasses(injectingClasses);
        for(Class<?> key : instanciatedClasses.keySet()){
            // Objects from addDependency win over scanned instances of the same class, and the
            // scanned instance is then dropped. Such an object is still wired below if its class
            // was scanned.
            if(!dependencyObjects.containsKey(key)){
                dependencyObjects.put(key, instanciatedClasses.get(key));
            }
        }

        // Tasks are kept in their own map. Injection reads only dependencyObjects, so a task is
        // never autowired into another object, yet fetch can still return it.
        Set<Class<?>> taskClasses = classFinder.find(PROJECT_PACKAGE, Task.class);

        Map<Class<?>, Object> instanciatedTasks = instanciateClasses(taskClasses);
        for(Class<?> key : instanciatedTasks.keySet()){
            if(!taskObjects.containsKey(key)){
                taskObjects.put(key, instanciatedTasks.get(key));
            }
        }

        Map<Class<?>, Object> injectingObjects = new HashMap<>(injectingClasses.size());
        for(Class<?> clazz : injectingClasses){
            injectingObjects.put(clazz, dependencyObjects.get(clazz));
        }

        // The component gets its fields injected but is never put into dependencyObjects, so
        // nothing can autowire or fetch it.
        injectingObjects.put(component.getClass(), component);
        for(Object obj : injectingObjects.values()){
            injectDependencies(obj, dependencyObjects);
        }

        for(Object obj : taskObjects.values()){
            injectDependencies(obj, dependencyObjects);
        }
        // Set only after all wiring, so isUp and a repeated init never see a half-wired state.
        loaded.set(true);
    }

    // ---------------- private methods ----------------

    /**
     * Return a field of specified class type. This method tries to search the map for exact class type.
     * If the exact type is not found, it search for interfaces and inheritances. If ONE matching class
     * is found the method returns this class or any subclass. If more than one subclass exists, an error
     * will occur.
     */
    private <D> D _fetch(Class<D> type){
        // Prevent accidentally fetched tasks as services
        if(taskObjects.containsKey(type)) {
            D result = (D) taskObjects.get(type);

            // An @Prototype task yields a fresh, newly wired instance on every fetch; the stored
            // one only serves as the template. Reflection errors become unchecked
            // DependencyFetchException.
            if(result.getClass().isAnnotationPresent(Prototype.class)) {
                D newInstance;
                try {
                    Constructor<?> constructor = result.getClass().getDeclaredConstructor();
                    constructor.setAccessible(true);
                    newInstance = (D) constructor.newInstance();
                    injectDependencies(newInstance, dependencyObjects);
                    return newInstance;
                } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                    throw new DependencyFetchException(String.format(
                            "Could not inject dependencies into prototype %s", type.getName()), e);
                }
            }else{
                return result;
            }
        }
        // Interface lookup scans all singletons and needs exactly one assignable object; an object
        // also cached under another interface counts once. The match is cached under the interface
        // key, so the next fetch of that type is a direct map hit.
        if(!dependencyObjects.containsKey(type) && type.isInterface()){
            Object result = null;
            for(Object obj : dependencyObjects.values()){
                if(type.isAssignableFrom(obj.getClass())){
                    if(result == null){
                        result = obj;
                    }else if(result != obj){

                        throw new DependencyFetchException(
                                String.format("More than one injectable found for interface %s", type.getName()));
                    }
                }
            }
            if(result == null){
                throw new DependencyFetchException(
                        String.format("No injectable found for interface %s", type.getName()));
            }
            dependencyObjects.put(type, result);
        }

        // A non-interface type that was never registered gives null here. The resulting
        // NullPointerException is reported as DependencyFetchException "Type not found".
        try {
            D result = (D) dependencyObjects.get(type);

            if(result.getClass().isAnnotationPresent(Prototype.class)) {
                D newInstance;
                try {
                    Constructor<?> constructor = result.getClass().getDeclaredConstructor();
                    constructor.setAccessible(true);
                    newInstance = (D) constructor.newInstance();
                    injectDependencies(newInstance, dependencyObjects);
                    return newInstance;
                } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                    throw new DependencyFetchException(String.format(
                            "Could not inject dependencies into prototype %s", type.getName()), e);
                }
            }
            return result;
        }catch(NullPointerException e){
            throw new DependencyFetchException(String.format("Type %s not found", type.getName()), e);
        }
    }

    /**
     * Kill all services and set all references to null.
     */
    private void _clearAndClose(){
        if(component != null){
            clearDependencies(component);
            component = null;
        }

        // Every AutoCloseable singleton and task is closed and cleared, once even if it is cached
        // under several keys. An exception from close() is dropped, so teardown continues with the
        // next object.
        Set<Object> closed = Collections.newSetFromMap(new IdentityHashMap<>());
        for(Object obj : dependencyObjects.values()){
            if(closed.add(obj)){
                closeIfAutoCloseable(obj);
                clearDependencies(obj);
            }
        }
        dependencyObjects.clear();

        for(Object obj : taskObjects.values()){
            closeIfAutoCloseable(obj);
            clearDependencies(obj);
        }
        taskObjects.clear();
    }

    /**
     * Closes an resource if it is of type {@link AutoCloseable}.
     */
    private void closeIfAutoCloseable(Object obj) {
        if(obj instanceof AutoCloseable){
            try {
                ((AutoCloseable) obj).close();
            }catch(Exception e){

            }
        }
    }

    /**
     * Create objects from specified classes.
     */
    private Map<Class<?>, Object> instanciateClasses(Set<Class<?>> classes) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Map<Class<?>, Object> objects = new HashMap<>(classes.size());
        for (Class<?> clazz : classes) {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            // Allows private and package-private constructors.
            constructor.setAccessible(true);
            objects.put(clazz, constructor.newInstance());
        }
        return objects;
    }

    /**
     * Inject all dependencies of an object, which has a parent type of {@link Object}. Each field marked
     * with an annotation of {@link Autowired} is linked with the objects in the map of
     * {@link #dependencyObjects}. It is also checked, if the injection is valid.
     */
    private void injectDependencies(Object obj, Map<Class<?>, Object> injectableObjects) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Resolved first: an object whose type is not allowed to autowire fails before any field
        // is changed.
        Type objectType = getType(obj);

        // Walks the class hierarchy up to but excluding Object, so inherited @Autowired fields are
        // wired too.
        for(Class<?> current = obj.getClass(); current.getSuperclass() != null; current = current.getSuperclass()){
            Field[] fields = current.getDeclaredFields();
            for(Field field : fields) {
                // Only fields marked for autowiring get a dependency.
                if(field.isAnnotationPresent(Autowired.class)){
                    if(!field.isAccessible()){
                        field.setAccessible(true);
                    }

                    Class<?> fieldType = field.getType();
                    // Exact keys are tried before interface matching, including interface keys
                    // cached by earlier lookups, except for an interface field that names its
                    // implementation through @Autowired(clazz = ...).
                    if(injectableObjects.containsKey(fieldType) && (!fieldType.isInterface()
                            || field.getAnnotation(Autowired.class).clazz().equals(Void.class))){
                        Object dependency = injectableObjects.get(fieldType);

                        isValidAccess(objectType, dependency.getClass());
                        // Each prototype field gets its own new instance, wired recursively with
                        // the same map. Prototypes that depend on each other in a cycle therefore
                        // never finish.
                        if(dependency.getClass().isAnnotationPresent(Prototype.class)){
                            Constructor<?> constructor = dependency.getClass().getDeclaredConstructor();
                            constructor.setAccessible(true);
                            Object newInstance = constructor.newInstance();
                            injectDependencies(newInstance, injectableObjects);
                            field.set(obj, newInstance);
                        }else{
                            field.set(obj, dependency);
                        }
                    }else if(fieldType.isInterface()){
                        Map<Class<?>, Object> foundClasses = new HashMap<>();
                        for(Class<?> clazz : injectableObjects.keySet()){
                            if(fieldType.isAssignableFrom(clazz)){
                                foundClasses.put(clazz, injectableObjects.get(clazz));
                            }
                        }
                        if(foundClasses.isEmpty()){
                            throw new InstantiationException(
                                    String.format("No injectable found for interface %s", fieldType.getName()));
                        }else if(foundClasses.size() == 1){
                            Object foundClass = foundClasses.values().iterator().next();
                            isValidAccess(objectType, foundClass.getClass());
                            if(foundClass.getClass().isAnnotationPresent(Prototype.class)){
                                Constructor<?> constructor = foundClass.getClass().getDeclaredConstructor();
                                constructor.setAccessible(true);
                                Object newInstance = constructor.newInstance();
                                injectDependencies(newInstance, injectableObjects);
                                field.set(obj, newInstance);
                            }else{
                                field.set(obj, foundClass);
                            }
                            // Caches the chosen object (the template, for prototypes) under the
                            // interface, so later fields of that type resolve by exact key.
                            dependencyObjects.put(fieldType, foundClass);
                        }else {
                            // With several implementations, the field must name one through
                            // @Autowired(clazz = ...) that implements the field type; Void.class
                            // counts as no choice. Example: with EmailSender and SmsSender both
                            // implementing Sender, a Sender field needs clazz = SmsSender.class.
                            Class<?> specifiedClass = field.getAnnotation(Autowired.class).clazz();
                            if(specifiedClass.equals(Void.class)
                                    || !fieldType.isAssignableFrom(specifiedClass)){
                                throw new InstantiationException(String.format(
                                        "More than one injectable found for interface %s", fieldType.getName()));
                            }else{
                                Object specifiedObj = injectableObjects.get(specifiedClass);
                                isValidAccess(objectType, specifiedObj.getClass());
                                if(specifiedObj.getClass().isAnnotationPresent(Prototype.class)){
                                    Constructor<?> constructor = specifiedObj.getClass().getDeclaredConstructor();
                                    constructor.setAccessible(true);
                                    Object newInstance = constructor.newInstance();
                                    injectDependencies(newInstance, injectableObjects);
                                    field.set(obj, newInstance);
                                }else{
                                    field.set(obj, specifiedObj);
                                }
                                dependencyObjects.put(fieldType, specifiedObj);
                            }
                        }
                    }else{
                        throw new InstantiationException(
                                String.format("No injectable of type %s found", fieldType.getName()));
                    }
                }
            }
        }
    }

    /**
     * Clear all dependencies.
     */
    private void clearDependencies(Object obj) {
        for(Class<?> current = obj.getClass(); current.getSuperclass() != null; current = current.getSuperclass()){
            Field[] fields = current.getDeclaredFields();
            for(Field field : fields) {
                // Only autowired fields are cleared.
                if(field.isAnnotationPresent(Autowired.class)){
                    if(!field.isAccessible()){
                        field.setAccessible(true);
                    }
                    try {
                        // Nulls every autowired field, inherited ones included, so closed objects
                        // no longer reference each other.
                        field.set(obj, null);
                    } catch (IllegalAccessException e) {
                    }
                }
            }
        }
    }

    /**
     * Get the type from an object by checking its annotation.
     */
    private Type getType(Object obj) throws IllegalAccessException {
        Class<?> clazz = obj.getClass();

        // Order matters: a class with several annotations gets the first matching type, so Task
        // wins over Service. A class without these annotations is accepted only if its simple name
        // ends in "Test" or it is the component's class or a subclass of it. Anything else fails
        // here, before any field is set.
        if(clazz.isAnnotationPresent(Task.class)){
            return Type.TASK;

        }else if(clazz.isAnnotationPresent(Service.class)){
            return Type.SERVICE;

        }else if(clazz.isAnnotationPresent(Accessor.class)){
            return Type.ACCESSOR;

        }else if(clazz.isAnnotationPresent(Component.class)){
            return Type.COMPONENT;

        }else if(clazz.getSimpleName().endsWith("Test")){
            return Type.TEST;

        }else if(this.component.getClass().isAssignableFrom(clazz)){
            return Type.STARFACE_COMPONENT;

        }else{
            throw new IllegalAccessException(String.format("%s is not allowed to " +
                    "autowire.", clazz.getName()));
        }
    }

    /**
     * Dependency rules for autowiring classes.
     */
    private void isValidAccess(Type importer, Class<?> dependency) throws IllegalAccessException {
        // Access table, judged on the dependency's runtime class rather than the field type.
        // Component and tasks may use only services. Services and components may use services,
        // accessors, components and any class whose name starts with "com.obmelix" or "java" (which
        // also matches "javax"). Accessors may use only classes carrying none of the four
        // annotations. Tests may use anything. Log implementations and names containing
        // ".mock.Mock" pass for every importer.
        if(importer.equals(Type.STARFACE_COMPONENT) && dependency.isAnnotationPresent(Service.class)){
            return;

        }else if(importer.equals(Type.TASK) && dependency.isAnnotationPresent(Service.class)){
            return;

        }else if(importer.equals(Type.SERVICE) && (dependency.isAnnotationPresent(Service.class)
                || dependency.isAnnotationPresent(Accessor.class)
                || dependency.isAnnotationPresent(Component.class)
                || dependency.getName().startsWith(PROJECT_PACKAGE)
                || dependency.getName().startsWith(JAVA_PACKAGE))){
            return;

        }else if(importer.equals(Type.COMPONENT) && (dependency.isAnnotationPresent(Service.class)
                || dependency.isAnnotationPresent(Accessor.class)
                || dependency.isAnnotationPresent(Component.class)
                || dependency.getName().startsWith(PROJECT_PACKAGE)
                || dependency.getName().startsWith(JAVA_PACKAGE))){
            return;

        }else if(importer.equals(Type.ACCESSOR) && !dependency.isAnnotationPresent(Service.class)
                && !dependency.isAnnotationPresent(Accessor.class)
                && !dependency.isAnnotationPresent(Component.class)
                && !dependency.isAnnotationPresent(Task.class)){
            return;

        }else if(importer.equals(Type.TEST)){
            return;

        }else if(Log.class.isAssignableFrom(dependency)){
            return;

        }else if(dependency.getName().contains(".mock.Mock")) { // Mocks may always be autowired.
            return;

        }else{
            throw new IllegalAccessException(String.format("A %s is not allowed to autowire %s.",
                    importer.toString(), dependency.getName()));
        }
    }

    /**
     * Represents the type of an object. This prevents cross access between types.
     */
    private enum Type{
        STARFACE_COMPONENT,
        COMPONENT,
        TASK,
        SERVICE,
        ACCESSOR,
        TEST
    }

    public class DependencyFetchException extends RuntimeException{

        public DependencyFetchException() {
        }

        public DependencyFetchException(String s) {
            super(s);
        }

        public DependencyFetchException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public DependencyFetchException(Throwable throwable) {
            super(throwable);
        }

        public DependencyFetchException(String s, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
            super(s, throwable, enableSuppression, writableStackTrace);
        }
    }
}
