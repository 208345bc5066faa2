/*
 * Keeps a per-thread cache in front of a shared class repository. Lookups by name, meta type,
 * reflective type or instance first check a private registry that is seeded with the parent's
 * system classes. On a miss they fall back to the wrapped repository and store the result. Meta
 * types are dispatched through an inner visitor that routes each kind to its own handler. Names
 * that fail to resolve are recorded as non-existing, so repeated misses skip the parent until
 * refresh clears the registry and swaps the class loader.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.objects.util.IMetaTypeVisitor;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.ArrayClass;
import ch.veltavan.ivy.scripting.types.impl.JavaListClass;
import ch.veltavan.ivy.scripting.types.impl.TupleClass;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** 
 * This class holds a separate class cache (classRegistry) and a deputy for the IvyClass (parent). 
 * The cache is used to speed up access, the parent keeps all classes for a long time.
 */
public class IvyScriptThreadLocalClassRepository extends AbstractIvyScriptClassRepositoryWrapper
{
  /**
   * Class registry used by this IvyScriptThreadLocalClassRepository.
   */
  private final IvyScriptClassRegistry classRegistry;

  /**
   * Class loader whose classes are cached in the class registry.
   */
  private ClassLoader classLoader;

  /**
   * One visitor instance, bound to this repository, is reused for every meta type lookup.
   */
  private final IMetaTypeVisitor<IIvyClass<?>> metaTypeVisitor = new MetaTypeVisitor();
  
  public IvyScriptThreadLocalClassRepository(IvyScriptClassRepository parent, ClassLoader classLoaderUsedToBuildUpCache)
  {
    super(parent);
    classLoader = classLoaderUsedToBuildUpCache;
    String name = parent.getClassLoaderHolder().getName();
    // The registry is labelled with the constructing thread's name, e.g. thread "worker-1" gives
    // "THREADLOCAL(worker-1)".
    classRegistry = new IvyScriptClassRegistry(name, "THREADLOCAL("+Thread.currentThread().getName()+")");
    // Seeding the system classes lets them resolve without going to the parent.
    parent.getSystemClasses().addToClassRegistry(classRegistry);
  }

  <T> IIvyClass<T> getIvyClassForMetaTypeInternal(MetaType<T> metaType)
  {
    IIvyClass<T> ivyClass = classRegistry.getIvyClassForMetaType(metaType);
    if (ivyClass != null)
    {
      return ivyClass;
    }
    // This calls the super implementation, not this class's visitor-based override, so the
    // fallback cannot loop back into the visitor.
    ivyClass = super.getIvyClassForMetaType(metaType);
    if (ivyClass != null)
    {
      // addIvyClass may still decline to cache the result; the result is returned either way.
      addIvyClass(ivyClass);
    }
    return ivyClass;
  }
  
  /**
   * Get the IIvyClass for the MetaType.
   * 
   * @param metaType
   * @return the ivy class for the meta type
   */
  @Override
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    IMetaTypeVisitor<IIvyClass<?>> visitor = getMetaTypeVisitor();
    @SuppressWarnings("unchecked")
    IIvyClass<T> result = (IIvyClass<T>) metaType.acceptVisitor(visitor);
    return result;
  }
  
  private IMetaTypeVisitor<IIvyClass<?>> getMetaTypeVisitor()
  {
    return metaTypeVisitor;
  }

  public class MetaTypeVisitor implements IMetaTypeVisitor<IIvyClass<?>>
  {

    @Override
    public <T> IIvyClass<?> visitJava(MetaType.MetaTypeJava<T> javaType)
    {
      return getIvyClassForMetaTypeInternal(javaType);
    }

    @Override
    public <L extends List<M>, M> IIvyClass<?> visitList(MetaType.MetaTypeList<L, M> listType)
    {
      // The member type goes through the cache, and the list class built on it is never cached
      // here because addIvyClass skips JavaListClass.
      return getIvyClassForMetaTypeInternal(listType.getMemberType())
              .getJavaListClass(listType.getJavaClass());
    }

    @Override
    public IIvyClass<?> visitNull()
    {
      return getNullClass();
    }

    @SuppressWarnings("unchecked")
    @Override
    public IIvyClass<?> visitTuple(MetaType.MetaTypeTuple tupleType)
    {
      // The tuple meta type creates its class once and keeps it, so tuples bypass the registry
      // entirely.
      return tupleType.getCachedIvyClass(type -> new TupleClass(type, getWrappedClassRepository(), IvyScriptThreadLocalClassRepository.this));
    }
  }
  
  @Override
  public IIvyClass<?> getIvyClassForName(String className)
  {
    return getIvyClassForName(className, null);
  }
  
  @Override
  protected IIvyClass<?> getIvyClassForName(String className, String classNameOfMostOuterInnerClass)
  {
    // Null or empty names resolve to null without touching any cache.
    if (StringUtils.isEmpty(className))
    {
      return null;
    }

    // Names starting with '<' or "List<" are parsed into a meta type instead of being looked up by
    // name; a parse failure is remembered as non-existing.
    if ((className.charAt(0) == '<') || (className.startsWith("List<")))
    {
      if (classRegistry.isNonExistingIvyClass(className))
      {
        return null;
      }
      try
      {
        return getIvyClassForMetaType(MetaType.forName(className, classLoader));
      }
      catch (ClassNotFoundException ex)
      {
        classRegistry.addNonExistingIvyClass(className);
        return null;
      }
    }

    IIvyClass<?> ivyClass = classRegistry.getIvyClassForName(className);
    if (ivyClass != null)
    {
      return ivyClass;
    }
    
    if (classRegistry.isNonExistingIvyClass(className))
    {
      return null;
    }

    ivyClass = super.getIvyClassForName(className, classNameOfMostOuterInnerClass);
    if (ivyClass != null)
    {
      // A result whose name length differs from the requested name is cached only if nothing is
      // registered under its own name yet, so an existing entry is not overwritten.
      if (ivyClass.getName().length() == className.length() || // simple match 
         classRegistry.getIvyClassForName(ivyClass.getName()) == null) // resolved inner class match 
      {
        addIvyClass(ivyClass);
      }
    }
    else {
      // The negative entry stops later lookups of this name from reaching the parent.
      classRegistry.addNonExistingIvyClass(className);
    }
    return ivyClass;
  }

  private void addIvyClass(IIvyClass<?> ivyClass)
  {
    // List, tuple and array wrappers are built on demand and are never stored in the registry.
    if ((ivyClass instanceof JavaListClass) ||
        (ivyClass instanceof TupleClass) ||
        (ivyClass instanceof ArrayClass))
    {
      return;
    }
            
    // only cache classes defined by the active class loader
    if ((ivyClass.getJavaClass() == null) ||
        classLoader.equals(ivyClass.getJavaClass().getClassLoader()))
    {
      classRegistry.addIvyClass(ivyClass);  
    }
  }
  
  @Override
  public IIvyClass<?> getIvyClassForType(Type javaClass)
  {
    return getIvyClassForMetaType(MetaType.valueOfType(javaClass));
  }

  @Override
  public IIvyClass<?> getIvyClassOf(Object instance)
  {
    return getIvyClassForMetaType(MetaType.forObject(instance));
  }

  @Override
  public Object getLock()
  {
    throw new RuntimeException("Not implemented");
  }

  @Override
  public boolean hasIvyClass(String className)
  {
    // Any exception during the lookup counts as "not present".
    try
    {
      if (getIvyClassForName(className, null) != null)
      {
        return true;
      }
    }
    catch(Exception ex)
    { //ignore
    }
    return false;
  }
  
  @Override
  public boolean hasIvyClass(String className, String classNameOfMostOuterInnerClass)
  {
    try
    {
      if (getIvyClassForName(className, classNameOfMostOuterInnerClass) != null)
      {
        return true;
      }
    }
    catch(Exception ex)
    { //ignore
    }
    return false;
  }

  @Override
  public void removeIvyClassWithName(String name)
  {
    super.removeIvyClassWithName(name);
    // The name is removed from both the wrapped repository and the local cache, so a stale local
    // entry cannot survive.
    classRegistry.removeIvyClass(name);
  }

  ClassLoader getActiveClassLoader()
  {
    return classLoader;
  }
  
  void refresh(ClassLoader newClassLoader)
  {
    // Clearing first drops classes and negative entries tied to the old loader before the new
    // loader is set and the system classes are re-seeded.
    classRegistry.clear();
    classLoader = newClassLoader;
    getWrappedClassRepository().getSystemClasses().addToClassRegistry(classRegistry);
  }
}
