package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.internal.types.ListClass;
import ch.veltavan.ivy.scripting.internal.types.TupleClass;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Full qualified name 2 script class registry.
 */
class IvyScriptClassRegistry {

  private static final Logger LOGGER = Logger.getClassLogger(IvyScriptClassRegistry.class);

  /**
   * A class can sit under several keys: its script name, its Java class name when that differs,
   * and a primitive type name. Values therefore repeat.
   */
  private final Map<String, IIvyClass<?>> name2ivyClass = new HashMap<>();
  /**
   * Adding a class does not remove its name from this set. A name stays marked until clear or
   * clearNonExistingIvyClasses.
   */
  private final Set<String> nonexistingIvyClasses = new HashSet<>();
  /**
   * Holds one class per meta type; registering another class with an equal meta type replaces the
   * earlier entry.
   */
  private final Map<MetaType<?>, IIvyClass<?>> meta2ivyClass = new HashMap<>();

  private final String toStringDescr;

  IvyScriptClassRegistry(String name, String optionalDescr) {
    toStringDescr = new StringBuilder().
            append("IvyScriptClassRegistry [").
            append(name).
            append(optionalDescr == null ? "" : "/"+optionalDescr).
            append("]").toString();
  }

  /**
   * Retrieves the script class with given name.
   * @param className the fully qualified name of the class ({@link IIvyClass#getName()}).
   * @return matching script class or {@code null} if there is none.
   */
  IIvyClass<?> getIvyClassForName(String className) {
    return name2ivyClass.get(className);
  }

  /**
   * Gets the ivy script class type that corresponds to the given meta type.
   * @param metaType the meta type
   * @return the ivy script class type of the meta type or {@code null}
   */
  @SuppressWarnings("unchecked")
  <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType) {
    return (IIvyClass<T>) meta2ivyClass.get(metaType);
  }

  /**
   * Registers an IvyScript-Class in the registry.
   * If the type is a {@link JavaClass}, also the java type is registered.
   * @param ivyClass the script class.
   */
  void addIvyClass(IIvyClass<?> ivyClass) {
    if (LOGGER.isDebugEnabled()) {
      if(ivyClass.getJavaClass() != null) {
        ClassLoader classLoader = ivyClass.getJavaClass().getClassLoader();
        // Used only for logging. Loaders whose class name contains "IvyProject" are printed; all
        // others, including the bootstrap loader (null), are shown as "SYSTEM".
        boolean isIvyCl = classLoader!=null && classLoader.getClass().getName().contains("IvyProject");
        LOGGER.debug("Add ivy script class {0} loaded with {1} to {2}", new Object[]{ivyClass.getName(), 
                isIvyCl ? classLoader : "SYSTEM", this});
      
      } else {
        LOGGER.debug("Add ivy script class {0} to {1}", new Object[]{ivyClass.getName(), this});
      }
    }
    addIvyClassInternal(ivyClass);
  }

    /**
     * Register an internal used IvyScript-Class in the registry.
     * If the type is a {@link JavaClass}, also the java type is registered.
     * @param ivyClass the script class.
     */
  private void addIvyClassInternal(IIvyClass<?> ivyClass) {
    name2ivyClass.put(ivyClass.getName(), ivyClass);
    MetaType<?> metaType = ivyClass.getMetaType();
    meta2ivyClass.put(metaType, ivyClass);
    Class<?> javaClass = ivyClass.getJavaClass();
    // TupleClass and ListClass are skipped, so their Java names never map to a script type. When
    // both names are equal, the first put already covers the Java name.
    if (javaClass != null && !javaClass.equals(TupleClass.class) && !javaClass.equals(ListClass.class) &&
            !ivyClass.getName().equals(javaClass.getName())) {
      name2ivyClass.put(ivyClass.getJavaClass().getName(), ivyClass);
    }
  }

  /**
   * Register an internal used IvyScript-Class in the registry.
   * If the type is a {@link JavaClass}, also the java type is registered.
   * @param ivyClass the script class.
   * @param primitiveClass the type key.
   */
  void addIvyClass(IIvyClass<?> ivyClass, Class<?> primitiveClass) {
    addIvyClass(ivyClass);
    // Adds a further key, e.g. "int" for int.class, so the primitive type name resolves to the
    // same script class.
    name2ivyClass.put(primitiveClass.getName(), ivyClass);
    LOGGER.debug("   Automatically added ivy script class {0} to {1}", new Object[]{primitiveClass.getName(), this});
  }

  /**
   * Removes an IvyScript-Class from the registry.
   * If the type is a {@link JavaClass}, also the java type is removed.
   * @param className the name of the script class to remove.
   * @return the removed script class or {@code null} if there was none.
   */
  IIvyClass<?> removeIvyClass(String className) {
    IIvyClass<?> ivyClass = removeIvyClassInternal(className);
    if (ivyClass != null && LOGGER.isDebugEnabled()) {
      if(ivyClass.getJavaClass() != null) {
        ClassLoader classLoader = ivyClass.getJavaClass().getClassLoader();
        boolean isIvyCl = classLoader!=null && classLoader.getClass().getName().contains("IvyProject");
        LOGGER.debug("Removed ivy script class {0} loaded with {1} from {2}", new Object[]{ivyClass.getName(), 
                isIvyCl ? classLoader : "SYSTEM", this});
      } else {
        LOGGER.debug("Remove ivy script class {0} from {1}", new Object[]{ivyClass.getName(), this});
      }
    }
    return ivyClass;
  }

  private IIvyClass<?> removeIvyClassInternal(String className) {
    IIvyClass<?> ivyClass = name2ivyClass.remove(className);
    if (ivyClass != null) {
      Class<?> javaClass = ivyClass.getJavaClass();
      if (javaClass != null && !javaClass.equals(TupleClass.class) && !javaClass.equals(ListClass.class)) {
        // Removal works with either key. Removing by script name also drops the Java-name alias;
        // removing by Java name also drops the script-name key.
        if (!className.equals(javaClass.getName())) {
          name2ivyClass.remove(javaClass.getName());
        }
        else if(!className.equals(ivyClass.getName())) {
          name2ivyClass.remove(ivyClass.getName());
        }
      }
      meta2ivyClass.remove(ivyClass.getMetaType());
    }
    return ivyClass;
  }

  boolean isNonExistingIvyClass(String className) {
    return nonexistingIvyClasses.contains(className);
  }

  void addNonExistingIvyClass(String className) {
    if (!nonexistingIvyClasses.contains(className)) {
      nonexistingIvyClasses.add(className);
    }
  }

  void clearNonExistingIvyClasses() {
    nonexistingIvyClasses.clear();
  }

  Collection<IIvyClass<?>> getIvyScriptClasses() {
    // The copy goes into a set, so a class stored under several keys appears once.
    return new HashSet<>(name2ivyClass.values());
  }

  Collection<String> getIvyScriptClassNames() {
    // Returns a copy that includes alias keys, so one class may be listed under several names.
    return new ArrayList<>(name2ivyClass.keySet());
  }

  void clear() {
    LOGGER.debug("Clear {0}", new Object[]{this});
    meta2ivyClass.clear();
    name2ivyClass.clear();
    nonexistingIvyClasses.clear();
  }

  @Override
  public String toString() {
    return toStringDescr;
  }

  /**
   * The class must already be registered under its name, otherwise ivyClass is null when the log
   * arguments are built.
   */
  void refreshIvyClassMetaType(JavaClass<?> ivyJavaClass, MetaType<?> oldMetaType) {
    IIvyClass<?> ivyClass = removeIvyClassInternal(ivyJavaClass.getName());
    // The stored object may already report its new meta type, which the internal removal would
    // use. So the old key is removed explicitly here.
    meta2ivyClass.remove(oldMetaType);
    LOGGER.debug("Refresh ivy script class {0} with new java class loaded by {1} in {2}", new Object[]{ivyClass.getName(),
            ivyJavaClass.getJavaClass().getClassLoader(), this});
    // Re-registers without the debug logging that addIvyClass performs.
    addIvyClassInternal(ivyJavaClass);
  }
}
