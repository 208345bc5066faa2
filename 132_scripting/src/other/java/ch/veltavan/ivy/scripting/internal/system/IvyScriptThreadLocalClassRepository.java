/*
 * Wraps a class repository with a local registry that caches the ivy classes resolved through it,
 * so repeated lookups by name or meta type are answered locally before delegating to the wrapped
 * repository. Meta type lookups go through a visitor: Java types check the registry and then the
 * wrapped repository, lists are built from their member type's class, null maps to the null class,
 * and tuples come from the tuple type's own cache. Names starting with '<' or "List<" are parsed
 * into a meta type with the active class loader. Other names are looked up directly, and misses
 * are remembered as non-existing. refresh clears the registry and switches the loader.
 */
package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.internal.types.ArrayClass;
import ch.veltavan.ivy.scripting.internal.types.JavaListClass;
import ch.veltavan.ivy.scripting.internal.types.TupleClass;
import ch.veltavan.ivy.scripting.objects.util.IMetaTypeVisitor;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A wrapper for a normal <code>IvyClassRepository</code> The current
 * <code>IIvyClass</code> instances created by
 * <code>getIvyClassForType()</code> are placed in a local cache which only
 * exists for the duration of running on the same thread.
 */
public class IvyScriptThreadLocalClassRepository extends AbstractIvyScriptClassRepositoryWrapper
{
  /**
   * Seeded with the system classes by the constructor and by refresh; holds both found classes and
   * names recorded as non-existing.
   */
  private final IvyScriptClassRegistry classRegistry;
  /**
   * Decides which classes may be cached and is used to parse generic names; replaced by refresh.
   */
  private ClassLoader classLoader;

  public class MetaTypeVisitor implements IMetaTypeVisitor<IIvyClass<?>>
  {
    @Override
    public <T> IIvyClass<?> visitJava(MetaType.MetaTypeJava<T> javaType)
    {
      return getIvyClassForMetaTypeInternal(javaType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <L extends List<M>, M> IIvyClass<?> visitList(MetaType.MetaTypeList<L, M> listType)
    {
      // A list class is derived from its member type, so for a list of strings the string class is
      // resolved through the cache first and then asked for the list class of the given Java list
      // class.
      return getIvyClassForMetaTypeInternal(listType.getMemberType()).getJavaListClass(listType.getJavaClass());
    }

    @Override
    public IIvyClass<?> visitNull()
    {
      return getNullClass();
    }

    @Override
    public IIvyClass<?> visitTuple(MetaType.MetaTypeTuple tupleType)
    {
      // The tuple class is taken from the tuple type's cache, which builds a TupleClass with both
      // the wrapped repository and this wrapper when it needs one.
      return tupleType.getCachedIvyClass(type -> new TupleClass(type,
              getWrappedClassRepository(), IvyScriptThreadLocalClassRepository.this));
    }
  };
  private final IMetaTypeVisitor<IIvyClass<?>> metaTypeVisitor = new MetaTypeVisitor();

  /**
   * Create a <code>IvyScriptThreadLocalClassRepository</code> from an existing
   * <code>IvyClassRepository</code>.
   * 
   * @param classRepository The existing IvyClassRepository . This must be a
   *          True class repository which can fulfill all requests of the IvyClassRepository interface.
   * 
   */
  public IvyScriptThreadLocalClassRepository(IvyScriptClassRepository classRepository, ClassLoader classLoaderUsedToBuildUpCache)
  {
    super(classRepository);
    classLoader = classLoaderUsedToBuildUpCache;
    String name = classRepository.getClassLoaderHolder().getName();

    // The registry is labelled with the holder's name and the constructing thread's name, e.g.
    // THREADLOCAL(main).
    classRegistry = new IvyScriptClassRegistry(name, "THREADLOCAL("+Thread.currentThread().getName()+")");
    // System classes are present up front, so they resolve without delegating.
    classRepository.getSystemClasses().addToClassRegistry(classRegistry);
  }

  <T> IIvyClass<T> getIvyClassForMetaTypeInternal(MetaType<T> metaType)
  {
    IIvyClass<T> ivyClass = classRegistry.getIvyClassForMetaType(metaType);
    if (ivyClass != null)
    {
      return ivyClass;
    }

    // On a local miss, delegate and try to cache the result; addIvyClass may decline to cache it.
    ivyClass = super.getIvyClassForMetaType(metaType);
    if (ivyClass != null)
    {
      addIvyClass(ivyClass);
    }

    return ivyClass;
  }

  @Override
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    IMetaTypeVisitor<IIvyClass<?>> visitor = getMetaTypeVisitor();
    @SuppressWarnings("unchecked")
    IIvyClass<T> ivyClass = (IIvyClass<T>) metaType.acceptVisitor(visitor);
    return ivyClass;
  }

  private IMetaTypeVisitor<IIvyClass<?>> getMetaTypeVisitor()
  {
    return metaTypeVisitor;
  }

  @Override
  public IIvyClass<?> getIvyClassForName(String name)
  {
    return getIvyClassForName(name, null);
  }
  
  @Override
  protected IIvyClass<?> getIvyClassForName(String name, String mostOuterClassNameHint)
  {
    if (StringUtils.isEmpty(name)) { return null; }
    // Plain names such as "java.lang.String" take this branch; generic names such as
    // "List<String>" fall through to MetaType.forName below.
    if (name.charAt(0) != '<' && !name.startsWith("List<"))
    {
      // class Name
      IIvyClass<?> ivyClass = this.classRegistry.getIvyClassForName(name);
      if (ivyClass != null)
      {
        return ivyClass;
      }

      // Names that failed before return null at once instead of asking the wrapped repository
      // again.
      if (this.classRegistry.isNonExistingIvyClass(name))
      {
        return null;
      }

      ivyClass = super.getIvyClassForName(name, mostOuterClassNameHint);
      if (ivyClass != null)
      {
        // Cached when the found class has a name of the requested length, or when nothing is
        // registered yet under its name. E.g. a request for "String" that yields
        // "java.lang.String" differs in length, so it is cached only if no entry for
        // "java.lang.String" exists.
        if (ivyClass.getName().length() == name.length() || 
                this.classRegistry.getIvyClassForName(ivyClass.getName()) == null)
        {
          addIvyClass(ivyClass);
        }
      }
      else
      {
        this.classRegistry.addNonExistingIvyClass(name);
      }
      return ivyClass;
    }

    if (this.classRegistry.isNonExistingIvyClass(name))
    {
      return null;
    }

    try
    {
      // Parsed with the active loader; a ClassNotFoundException is recorded as a miss.
      return getIvyClassForMetaType(MetaType.forName(name, classLoader));
    }
    catch (ClassNotFoundException ex)
    {
      this.classRegistry.addNonExistingIvyClass(name);
      return null;
    }
  }

  private void addIvyClass(IIvyClass<?> ivyClass)
  {
    // Composite classes are not cached here; the visitor derives them from member types or the
    // tuple cache on each lookup.
    if (ivyClass instanceof JavaListClass || ivyClass instanceof TupleClass || ivyClass instanceof ArrayClass)
    {
      return;
    }
    // Classes from another loader are still returned to the caller but are not cached.
    if (ivyClass.getJavaClass() == null
            || classLoader.equals(ivyClass.getJavaClass().getClassLoader()))
    {
      this.classRegistry.addIvyClass(ivyClass);
    }
    else
    {
      return;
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
    // Any exception during the lookup is treated as the class being absent.
    try
    {
      if (getIvyClassForName(className, null) !=null)
      {
        return true;
      }
    }
    catch (Exception ex)
    {
      // do nothing;
    }
    return false;
  }

  @Override
  public boolean hasIvyClass(String className, String mostOuterClassNameHint)
  {
    try
    {
      if (getIvyClassForName(className, mostOuterClassNameHint) !=null)
      {
        return true;
      }
    }
    catch (Exception ex)
    {
      // do nothing;
    }
    return false;
  }
  
  @Override
  public void removeIvyClassWithName(String name)
  {
    super.removeIvyClassWithName(name);
    // Removing from both places keeps the local cache from returning an entry the wrapped
    // repository no longer has.
    classRegistry.removeIvyClass(name);
  }
  
  ClassLoader getActiveClassLoader()
  {
    return classLoader;
  }

  void refresh(ClassLoader newClassLoader)
  {
    // clear drops the system classes too, so they are added again after the loader is switched.
    classRegistry.clear();
    // re-add all system classes
    classLoader = newClassLoader;
    getWrappedClassRepository().getSystemClasses().addToClassRegistry(classRegistry);
  }

}
