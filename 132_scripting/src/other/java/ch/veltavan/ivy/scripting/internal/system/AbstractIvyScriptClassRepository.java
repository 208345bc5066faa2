/*
 * Turns meta types, reflective types, class names and objects into IIvyClass instances, reusing
 * existing ones and creating missing ones. Each lookup first picks the responsible repository with
 * RepositoryFinder, then under getLock() asks that repository for an existing class and otherwise
 * runs CreateVisitor. A plain Java class is offered to class providers first, else becomes a
 * CompositeObjectClass or JavaClass, and is added to the responsible repository's registry. Class
 * names that fail to load are recorded in the registry, so later lookups for them return null
 * without loading again. Subclasses supply the lookups, class loader, provider hook and
 * responsibility check.
 */
package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.internal.types.ArrayClass;
import ch.veltavan.ivy.scripting.internal.types.CompositeObjectClass;
import ch.veltavan.ivy.scripting.internal.types.TupleClass;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.IMetaTypeVisitor;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public abstract class AbstractIvyScriptClassRepository implements IIvyScriptClassRepository
{
  /**
   * Used to create ivy classes for meta types.
   */
  private class CreateVisitor implements IMetaTypeVisitor<IIvyClass<? extends Object>>
  {
    /**
     * Arrays of primitives are cached per component type, e.g. int[] under int.class; arrays of
     * objects resolve their component class and ask it for its array class, so String[][] recurses
     * through String[] down to String.
     */
    @Override
    public <M> IIvyClass<M> visitJava(MetaType.MetaTypeJava<M> javaType)
    {
      Class<M> javaClass = javaType.getJavaClass();
      if (javaClass.isArray())
      {
        Class<M> arrayClass = javaClass;
        Class<?> componentType = arrayClass.getComponentType();
        if (componentType.isPrimitive()) 
        {
          @SuppressWarnings("unchecked") // OK, instance of IIvyClass<M> stored in source map
          ArrayClass<M> ivyClass = (ArrayClass<M>)primitiveArrays.get(componentType);
          // The first read skips locking when the class is already cached; the second read inside
          // the lock is needed because another thread may have created it meanwhile.
          if (ivyClass == null)
          {
            // synchronized in order to prevent creation of multiple ivy classes for the same primitive type
            synchronized (primitiveArrays)
            {
              // but still check for existence of the ivy class, because of multithreading!
              ivyClass = (ArrayClass<M>)primitiveArrays.get(componentType);
              if (ivyClass == null)
              {
                ivyClass = new ArrayClass<M>(arrayClass, getRepositoryForJavaClass(javaClass));
                primitiveArrays.put(componentType, ivyClass);
              }
            }
          }
          return ivyClass;
        }
        else 
        {          
          // Recursion goes through getIvyClassForMetaType, so an existing component class is
          // reused.
          return getIvyClassForMetaType(MetaType.valueOf(arrayClass.getComponentType())).getArrayClass();
        }
      }
      return createIvyClassForJavaClass(javaClass);
    }

    @Override
    public <L extends List<M>, M> IIvyClass<L> visitList(MetaType.MetaTypeList<L, M> listType)
    {
      MetaType<M> mt = listType.getMemberType();
      IIvyClass<M> memberClass = getIvyClassForMetaType(mt);
      // The member class builds the list class for the concrete Java list type, e.g. List<String>
      // is built from String's class.
      return memberClass.getJavaListClass(listType.getJavaClass());
    }

    @Override
    public IIvyClass<Tuple> visitTuple(MetaType.MetaTypeTuple tupleType)
    {
      // Builds a new TupleClass on every visit; reuse relies on findExistingIvyClassForMetaType
      // finding an earlier one.
      return new TupleClass(tupleType, AbstractIvyScriptClassRepository.this, AbstractIvyScriptClassRepository.this);
    }

    @Override
    public IIvyClass<Object> visitNull()
    {
      return getNullClass();
    }
  }
  
  /**
   * Find the repository for a MetaType.
   */
  private class RepositoryFinder implements IMetaTypeVisitor<AbstractIvyScriptClassRepository>
  {
    @Override
    public <T> AbstractIvyScriptClassRepository visitJava(MetaType.MetaTypeJava<T> javaType)
    {
      // Lists follow their member type, null follows Object, and tuples stay in this repository.
      return getRepositoryForJavaClass(javaType.getJavaClass());
    }

    @Override
    public <L extends List<M>, M> AbstractIvyScriptClassRepository visitList(MetaType.MetaTypeList<L, M> listType)
    {
      return getRepositoryForMetaType(listType.getMemberType());
    }

    @Override
    public AbstractIvyScriptClassRepository visitNull()
    {
      return getRepositoryForJavaClass(Object.class);
    }

    @Override
    public AbstractIvyScriptClassRepository visitTuple(MetaType.MetaTypeTuple tupleType)
    {
      return AbstractIvyScriptClassRepository.this;
    }
  }

  protected static final Logger LOGGER = Logger.getPackageLogger(AbstractIvyScriptClassRepository.class);

  /**
   * Registry maintaining the map of all already created IIvyClasses.
   */
  protected IvyScriptClassRegistry classRegistry;

  /**
   * Inner, non-static visitors, so they call methods of this repository instance.
   */
  private IMetaTypeVisitor<IIvyClass<? extends Object>> createVisitor = new CreateVisitor();
  private IMetaTypeVisitor<AbstractIvyScriptClassRepository> repositoryFinder = new RepositoryFinder();
  /**
   * Guarded by its own monitor, separate from getLock(), and holds only arrays with a primitive
   * component.
   */
  private Map<Class<?>, ArrayClass<?>> primitiveArrays = new HashMap<Class<?>, ArrayClass<?>>();

  protected AbstractIvyScriptClassRepository()
  {
    this(null);
  }
  
  protected AbstractIvyScriptClassRepository(IProject project)
  {
    // The no-argument constructor passes a null project here.
    this.classRegistry = new IvyScriptClassRegistry(project, null);
  }

  @SuppressWarnings("unchecked")
  // Safe cast, because class of type is explicitly put into a MapType<T,...>
  @Override
  public final <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    // The repository is resolved outside the lock; the existence check asks that repository, while
    // creation uses this repository's visitor.
    AbstractIvyScriptClassRepository repository = getRepositoryForMetaType(metaType);
    IIvyClass<T> ivyClass;
    // Synchronize on the lock
    synchronized (getLock())
    {
      ivyClass = (IIvyClass<T>) repository.findExistingIvyClassForMetaType(metaType);
      if (ivyClass == null)
      {
        @SuppressWarnings("unchecked")
        // Meta type visitor, creating the IIvyClass on the wanted return type.
        IMetaTypeVisitor<IIvyClass<T>> visitor = getCreateVisitor();
        // Java classes are registered by createIvyClassForJavaClass; the other visit paths do not
        // register here.
        ivyClass = metaType.acceptVisitor(visitor);
      }
    }
    return ivyClass;
  }

  @Override
  public final IIvyClass<?> getIvyClassForType(Type type)
  {
    return getIvyClassForMetaType(MetaType.valueOfType(type));
  }

  @Override
  public final IIvyClass<?> getIvyClassForName(String className)
  {
    return getIvyClassForName(className, null);
  }
  
  /**
   * The className may contain arguments like <code>List<Map></code>
   */
  final IIvyClass<?> getIvyClassForName(String className, String mostOuterClassNameHint)
  {
    // Order: existing class by name, then the registry's set of known missing names, then loading
    // through MetaType.forName. The nested getIvyClassForMetaType takes the same lock again, which
    // Java monitors allow.
    synchronized (getLock())
    {
      IIvyClass<?> ivyClass = findExistingIvyClassForName(className);
      if (ivyClass == null)
      {
        if (classRegistry.isNonExistingIvyClass(className))
        {
          return null;
        }
        try
        {
          MetaType<?> mt = MetaType.forName(className, mostOuterClassNameHint, getClassLoader());
          ivyClass = getIvyClassForMetaType(mt);
        }
        catch (ClassNotFoundException ex)
        {
          // Remembers the failed name so the next call returns null before trying to load it.
          classRegistry.addNonExistingIvyClass(className);
          return null;
        }
      }
      return ivyClass;
    }
  }

  @Override
  public final boolean hasIvyClass(String className)
  {
    return hasIvyClass(className, null);
  }
  
  @Override
  public boolean hasIvyClass(String className, final String mostOuterClassNameHint)
  {
    // Any exception while resolving, not only a missing class, yields false.
    try
    {
      if (getIvyClassForName(className, mostOuterClassNameHint) != null)
      {
        return true;
      }
    }
    catch (Exception ex)
    {
      // any failure to resolve the class means it is not available
    }
    return false;
  }

  @Override
  public final IIvyClass<?> getIvyClassOf(Object object)
  {
    MetaType<?> mt = MetaType.forObject(object);
    return getIvyClassForMetaType(mt);
  }

  @SuppressWarnings("unchecked")
  // OK, cast is forced internally to a fitting T.
  private <T> IMetaTypeVisitor<IIvyClass<T>> getCreateVisitor()
  {
    // Casts through a wildcard type because Java rejects a direct cast between the two
    // parameterizations.
    return (IMetaTypeVisitor<IIvyClass<T>>) (IMetaTypeVisitor<?>) createVisitor;
  }

  /**
   * @return the found IIvyClass (may be delivered by ClassProviders) or null
   */
  protected abstract <T> IIvyClass<T> findExistingIvyClassForMetaType(MetaType<T> metaType);

  protected abstract IIvyClass<?> findExistingIvyClassForName(String className);

  private AbstractIvyScriptClassRepository getRepositoryForMetaType(MetaType<?> type)
  {
    AbstractIvyScriptClassRepository repository = type.acceptVisitor(repositoryFinder);
    // Checked only when assertions are enabled.
    assert repository != null : "Repository must not be null";
    return repository;
  }

  protected abstract AbstractIvyScriptClassRepository getRepositoryForJavaClass(Class<?> javaClass);

  protected abstract void invalidateIvyClass(IIvyClass<?> ivyClass);

  <T> IIvyClass<T> createIvyClassForJavaClass(Class<T> javaClass)
  {
    IIvyClass<T> ivyClass = null;
    AbstractIvyScriptClassRepository repository = getRepositoryForJavaClass(javaClass);

    // the class providers are asked first to create the IIvyClass
    ivyClass = repository.getIvyJavaClassFromClassProviders(javaClass);

    if (ivyClass == null)
    {
      // Composite objects are bound to this repository, while plain Java classes are bound to the
      // responsible repository.
      if (CompositeObject.class.isAssignableFrom(javaClass))
      {
        ivyClass = new CompositeObjectClass<>(javaClass, this);
      }
      else
      {
        ivyClass = new JavaClass<>(javaClass, repository);
      }
    }
    // Runs after creation but before registering, so if the check throws IllegalStateException,
    // the new class is not added to the registry.
    repository.checkIsResponsibleForJavaClass(javaClass);
    repository.classRegistry.addIvyClass(ivyClass);
    return ivyClass;
  }

  protected abstract void checkIsResponsibleForJavaClass(Class<?> javaClass) throws IllegalStateException;

  /**
   * May return a IIvyClass (generated by ClassProviders) bound (delegate) to a javaClass
   * @return IIvyClass delegating the javaClass, or null
   */
  protected abstract <T> IIvyClass<T> getIvyJavaClassFromClassProviders(Class<T> javaClass);
  
  @Override
  public boolean isCompositeObjectClass(IIvyClass<?> ivyClass)
  {
    // Decided only by the implementation type, so a provider-created class counts only if it is a
    // CompositeObjectClass.
    return ivyClass instanceof CompositeObjectClass<?>;
  }

  @Override
  public Collection<String> getNamesOfLoadedClasses()
  {
    synchronized (getLock())
    {
      return classRegistry.getIvyScriptClassNames();
    }
  }

  // abstract methods

  /**
   * @return the class loader used to resolve class names
   */
  protected abstract ClassLoader getClassLoader();
  
  public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter)
  {
    // Adapting is handed to the shared adapter manager with this repository as the adaptable
    // object.
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

}
