/*
 * Resolves script classes through a private registry layered over a wrapped class repository. Each
 * lookup checks the local registry first, then asks the wrapped repository and, where allowed,
 * copies the result into the local registry. Names the wrapped repository cannot resolve are
 * recorded as non-existing, so later lookups return null without asking it again. Meta types are
 * dispatched through an inner visitor, so list and tuple types are built from their member types.
 * The registry is seeded with the wrapped repository's system classes at construction and again on
 * refresh, which also swaps the class loader that decides what may be cached.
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

public class IvyScriptThreadLocalClassRepository extends AbstractIvyScriptClassRepositoryWrapper
{
  /**
   * Local cache, labelled with the holder name and the name of the thread that constructed this
   * wrapper.
   */
  private final IvyScriptClassRegistry classRegistry;
  /**
   * Not final because refresh replaces it. Only classes whose Java class was loaded by this
   * loader, or that have no Java class, are cached locally.
   */
  private ClassLoader classLoader;

  /**
   * Maps each kind of meta type to a class. Plain Java types go through the cached lookup. A list
   * type resolves its member type first and asks that class for the list class of the concrete
   * Java list type. Tuples reuse a class cached on the meta type itself.
   */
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
      // The tuple class is created only when the meta type has none cached yet, and it receives
      // both the wrapped repository and this wrapper.
      return tupleType.getCachedIvyClass(type -> new TupleClass(type, getWrappedClassRepository(),
              IvyScriptThreadLocalClassRepository.this));
    }
  }

  private final IMetaTypeVisitor<IIvyClass<?>> metaTypeVisitor = new MetaTypeVisitor();

  public IvyScriptThreadLocalClassRepository(IvyScriptClassRepository classRepository,
          ClassLoader classLoaderUsedToBuildUpCache)
  {
    super(classRepository);
    classLoader = classLoaderUsedToBuildUpCache;
    String name = classRepository.getClassLoaderHolder().getName();
    classRegistry = new IvyScriptClassRegistry(name, "THREADLOCAL(" + Thread.currentThread().getName() + ")");
    classRepository.getSystemClasses().addToClassRegistry(classRegistry);
  }

  <T> IIvyClass<T> getIvyClassForMetaTypeInternal(MetaType<T> metaType)
  {
    // A local hit wins. On a miss the wrapped repository is asked, and any non-null result is
    // offered to addIvyClass, which may still decline to cache it.
    IIvyClass<T> ivyClass = classRegistry.getIvyClassForMetaType(metaType);
    if (ivyClass != null)
    {
      return ivyClass;
    }
    ivyClass = super.getIvyClassForMetaType(metaType);
    if (ivyClass != null)
    {
      addIvyClass(ivyClass);
    }
    return ivyClass;
  }

  
  @SuppressWarnings("unchecked")
  @Override
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    IMetaTypeVisitor<IIvyClass<?>> visitor = getMetaTypeVisitor();
    // The visitor returns a wildcard class, hence the unchecked cast back to IIvyClass<T>.
    return (IIvyClass<T>) metaType.acceptVisitor(visitor);
  }

  private IMetaTypeVisitor<IIvyClass<?>> getMetaTypeVisitor()
  {
    return this.metaTypeVisitor;
  }

  @Override
  public IIvyClass<?> getIvyClassForName(String name)
  {
    return getIvyClassForName(name, null);
  }

  @Override
  protected IIvyClass<?> getIvyClassForName(String name, String mostOuterClassNameHint)
  {
    // Null or empty names resolve to null without touching either registry.
    if (StringUtils.isEmpty(name))
    {
      return null;
    }
    // Names starting with '<' or "List<" are parsed into a meta type with the current class loader
    // and resolved through the visitor instead of by name.
    if (name.charAt(0) == '<' || name.startsWith("List<"))
    {
      // TODO check if Tuple ends with ">"
      if (classRegistry.isNonExistingIvyClass(name))
      {
        return null;
      }
      try
      {
        return getIvyClassForMetaType(MetaType.forName(name, classLoader));
      }
      catch (ClassNotFoundException ex)
      {
        // Remember the unparsable name so the next lookup stops at the non-existing check above.
        classRegistry.addNonExistingIvyClass(name);
        return null;
      }
    }
    IIvyClass<?> ivyClass = classRegistry.getIvyClassForName(name);
    if (ivyClass != null)
    {
      return ivyClass;
    }
    if (classRegistry.isNonExistingIvyClass(name))
    {
      return null;
    }
    ivyClass = super.getIvyClassForName(name, mostOuterClassNameHint);
    if (ivyClass != null)
    {
      // When the resolved name differs in length from the requested one, the class is added only
      // if nothing is cached yet under the resolved name, so the add is skipped when such an entry
      // exists.
      if (ivyClass.getName().length() == name.length() || classRegistry.getIvyClassForName(ivyClass.getName()) == null)
      {
        addIvyClass(ivyClass);
      }
    }
    else
    {
      // Unresolved names are remembered, so repeated misses skip the wrapped repository.
      classRegistry.addNonExistingIvyClass(name);
    }
    return ivyClass;
  }

  private void addIvyClass(IIvyClass<?> ivyClass)
  {
    // List, tuple and array classes are never put in the local registry.
    if (ivyClass instanceof JavaListClass || ivyClass instanceof TupleClass || ivyClass instanceof ArrayClass)
    {
      return;
    }
    // A class from another loader is still returned to the caller but not cached.
    if (ivyClass.getJavaClass() == null || classLoader.equals(ivyClass.getJavaClass().getClassLoader()))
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
    try
    {
      // Any exception thrown during the lookup counts as absent.
      if (getIvyClassForName(className, null) != null)
      {
        return true;
      }
      return false;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  @Override
  public boolean hasIvyClass(String className, String mostOuterClassNameHint)
  {
    try
    {
      if (getIvyClassForName(className, mostOuterClassNameHint) != null)
      {
        return true;
      }
      return false;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  @Override
  public void removeIvyClassWithName(String name)
  {
    // Removed from both the wrapped repository and the local cache, so neither one returns the
    // class afterwards.
    super.removeIvyClassWithName(name);
    classRegistry.removeIvyClass(name);
  }

  ClassLoader getActiveClassLoader()
  {
    return classLoader;
  }

  void refresh(ClassLoader newClassLoader)
  {
    // Clearing drops the classes cached for the old loader, and the system classes are then added
    // back for the new one.
    classRegistry.clear();
    classLoader = newClassLoader;
    getWrappedClassRepository().getSystemClasses().addToClassRegistry(classRegistry);
  }  

}
