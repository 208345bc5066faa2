/*
 * Keeps the classes a repository has registered. A name map holds each class under its ivy name
 * and, where that differs, also under its Java class name. A meta-type map gives each class's meta
 * type, and a set records names known not to exist. Adding and removing keep the name alias and
 * the meta entry in step. Java classes equal to TupleClass or ListClass never get an alias.
 * refreshIvyClassMetaType re-keys a class whose meta type has changed.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.ivy.scripting.types.impl.ListClass;
import ch.veltavan.ivy.scripting.types.impl.TupleClass;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds ivy script classes by name and by meta type, and remembers class names that do not exist.
 */
class IvyScriptClassRegistry
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyScriptClassRegistry.class);

  /**
   * One class can sit under two or three keys here, so values repeat.
   */
  private final Map<String, IIvyClass<?>> name2ivyClass = new HashMap<>();
  private final Set<String> nonexistingIvyClasses = new HashSet<String>();
  private final Map<MetaType<?>, IIvyClass<?>> meta2ivyClass = new HashMap<MetaType<?>, IIvyClass<?>>();

  private final String toStringDescr;

  IvyScriptClassRegistry(String name, String optionalDescr)
  {
    // For example, name "p" with a null description gives "IvyScriptClassRegistry [p]", and
    // description "d" gives "IvyScriptClassRegistry [p/d]".
    this.toStringDescr = IvyScriptClassRegistry.class.getSimpleName()+" ["+name
        + (optionalDescr == null ? "" : "/" + optionalDescr) + "]";

  }

  IIvyClass<?> getIvyClassForName(String className)
  {
    // Returns null for an unregistered name. It does not consult the set of non-existing names.
    return this.name2ivyClass.get(className);
  }

  @SuppressWarnings("unchecked")
  <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    // The unchecked cast relies on each class being stored under its own meta type by
    // addIvyClassInternal.
    return (IIvyClass<T>) this.meta2ivyClass.get(metaType);
  }

  /**
   * Add an ivy script class
   */
  void addIvyClass(IIvyClass<?> ivyClass)
  {
    if (LOGGER.isDebugEnabled())
    {
      if (ivyClass.getJavaClass() != null)
      {
        ClassLoader classLoader = ivyClass.getJavaClass().getClassLoader();
        // This check only affects the log text: a null loader, or one whose class name lacks
        // "IvyProject", is logged as "SYSTEM".
        boolean isIvyCl = classLoader != null && classLoader.getClass().getName().contains("IvyProject");
        LOGGER.debug("Add ivy script class {0} loaded with {1} to {2}", new Object[]{ivyClass.getName(), isIvyCl ? classLoader
            : "SYSTEM", this});
      }
      else
      {
        LOGGER.debug("Add ivy script class {0} to {1}", new Object[]{ivyClass.getName(), this});
      }
    }

    addIvyClassInternal(ivyClass);
  }

  private void addIvyClassInternal(IIvyClass<?> ivyClass)
  {
    // put replaces any class already under this name, without removing that class's other alias or
    // its meta entry.
    name2ivyClass.put(ivyClass.getName(), ivyClass);

    MetaType<?> metaType = ivyClass.getMetaType();
    meta2ivyClass.put(metaType, ivyClass);

    Class<?> javaClass = ivyClass.getJavaClass();
    // For example, ivy name "String" with Java class java.lang.String is stored under both
    // "String" and "java.lang.String". No second key is added when the two names are equal.
    if ((javaClass!=null) && !javaClass.equals(TupleClass.class) && !javaClass.equals(ListClass.class))
    {
      if (!ivyClass.getName().equals(javaClass.getName()))
      {
        name2ivyClass.put(ivyClass.getJavaClass().getName(), ivyClass);
      }
    }
  }

  /**
   * Add an ivy script base object class, this will be automatically added with an additional primitive "class" to this registry
   */
  void addIvyClass(IIvyClass<?> ivyClass, Class<?> primitiveClass)
  {
    addIvyClass(ivyClass);
    // For example, int.class adds the key "int". removeIvyClass does not drop this extra key;
    // clear does.
    name2ivyClass.put(primitiveClass.getName(), ivyClass);
    LOGGER.debug("   Automatically added ivy script class {0} to {1}", new Object[]{primitiveClass.getName(), this});
  }

  /**
   * Remove an ivy class registered under the given name, together with its alias under the other of ivy name and java class name
   * @param className name under which the class is registered
   * @return the removed class or null if none was registered under that name
   */
  IIvyClass<?> removeIvyClass(String className)
  {
    IIvyClass<?> ivyClass = removeIvyClassInternal(className);

    if (ivyClass!=null && LOGGER.isDebugEnabled())
    {
      if (ivyClass.getJavaClass() != null)
      {
        ClassLoader classLoader = ivyClass.getJavaClass().getClassLoader();
        boolean isIvyCl = classLoader != null && classLoader.getClass().getName().contains("IvyProject");
        LOGGER.debug("Removed ivy script class {0} loaded with {1} from {2}",
                        new Object[]{ivyClass.getName(), isIvyCl ? classLoader : "SYSTEM", this});
      }
      else
      {
        LOGGER.debug("Remove ivy script class {0} from {1}", new Object[]{ivyClass.getName(), this});
      }
    }

    return ivyClass;
  }

  private IIvyClass<?> removeIvyClassInternal(String className)
  {
    // The alias is found from the removed class. Removing by "java.lang.String" equals the Java
    // name, so the else branch drops the ivy name "String". Removing by "String" drops
    // "java.lang.String" instead.
    IIvyClass<?> ivyClass = name2ivyClass.remove(className);
    if (ivyClass!=null)
    {
      Class<?> javaClass = ivyClass.getJavaClass();
      if (javaClass!=null && !javaClass.equals(TupleClass.class) && !javaClass.equals(ListClass.class))
      {
        if (!className.equals(javaClass.getName()))
        {
          name2ivyClass.remove(javaClass.getName());
        }
        else if (!className.equals(ivyClass.getName()))
        {
          name2ivyClass.remove(ivyClass.getName());
        }
      }

      // The meta entry is dropped whichever of the names was used.
      meta2ivyClass.remove(ivyClass.getMetaType());
    }
    return ivyClass;
  }

  boolean isNonExistingIvyClass(String className)
  {
    return nonexistingIvyClasses.contains(className);
  }

  void addNonExistingIvyClass(String className)
  {
    if (!nonexistingIvyClasses.contains(className))
    {
      nonexistingIvyClasses.add(className);
    }
  }

  void clearNonExistingIvyClasses()
  {
    nonexistingIvyClasses.clear();
  }

  Collection<IIvyClass<?>> getIvyScriptClasses()
  {
    // The HashSet collapses aliases, so a class stored under two names appears once.
    return new HashSet<IIvyClass<?>>(name2ivyClass.values());
  }

  Collection<String> getIvyScriptClassNames()
  {
    // The result is a copy, so callers may iterate it while the registry changes. It includes
    // alias and primitive names.
    return new ArrayList<>(name2ivyClass.keySet());
  }

  void clear()
  {
    LOGGER.debug("Clear {0}", new Object[]{this});

    // This also forgets the known non-existing names, so they will be looked up again.
    this.meta2ivyClass.clear();
    this.name2ivyClass.clear();
    this.nonexistingIvyClasses.clear();
  }

  @Override
  public String toString()
  {
    return this.toStringDescr;
  }

  void refreshIvyClassMetaType(JavaClass<?> ivyJavaClass, MetaType<?> oldMetaType)
  {
    IIvyClass<?> ivyClass = removeIvyClassInternal(ivyJavaClass.getName());
    // removeIvyClassInternal removes the meta key of the stored object. If that object is
    // ivyJavaClass itself and its meta type has already changed, the old key would remain, so it
    // is removed here explicitly.
    meta2ivyClass.remove(oldMetaType);

    LOGGER.debug("Refresh ivy script class {0} with new java class loaded by {1} in {2}", new Object[]{ivyClass.getName(), ivyJavaClass.getJavaClass().getClassLoader(), this});

    // This re-adds the class under its name, its alias and its current meta type.
    addIvyClassInternal(ivyJavaClass);
  }
}
