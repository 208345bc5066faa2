/*
 * Resolves Ivy script classes for Java classes, lists, tuples, null and class names, within a
 * chain of repositories (global, then changeable, then project) in which each child keeps a parent
 * reference. A lookup first asks RepositoryFinder which repository in the chain owns a meta type.
 * The owner's reload strategy is then asked for an existing class. Otherwise CreateVisitor builds
 * one, and a new Java-class-based class is registered in the owning repository. The whole chain
 * shares the root's system classes and its lock, so lookups across the chain are serialized. Name
 * lookups also keep a registry of names known not to exist, so failed loads are not retried.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.IProjectIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.IProjectSpecificClass;
import ch.veltavan.ivy.scripting.impl.IvyScriptManager;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.IMetaTypeVisitor;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IProjectSpecificIvyClass;
import ch.veltavan.ivy.scripting.types.impl.ArrayClass;
import ch.veltavan.ivy.scripting.types.impl.BooleanClass;
import ch.veltavan.ivy.scripting.types.impl.BusinessDurationClass;
import ch.veltavan.ivy.scripting.types.impl.CompositeObjectClass;
import ch.veltavan.ivy.scripting.types.impl.DurationClass;
import ch.veltavan.ivy.scripting.types.impl.IvyBuiltInDataClass;
import ch.veltavan.ivy.scripting.types.impl.IvyPrimitiveDataClass;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.ivy.scripting.types.impl.NumberClass;
import ch.veltavan.ivy.scripting.types.impl.StringClass;
import ch.veltavan.ivy.scripting.types.impl.TupleClass;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances come only from the factories global, changeable and project, which fix the parent and
 * the three strategies for the repository's lifetime.
 */
@SuppressWarnings("rawtypes")
public class IvyScriptClassRepository implements IIvyScriptClassRepository
{
  // ivy internal classes
  final IvyScriptClassRegistry classRegistry;
  /**
   * Created only by the root repository; every child reuses the root's instance, so system classes
   * are the same objects throughout a chain.
   */
  private final SystemClasses systemClasses;

  
  /**
   * Is responsible for a given MetaType to create an IvyClass.
   */
  private class CreateVisitor implements IMetaTypeVisitor<IIvyClass<?>>
  {
    /**
     * Arrays of primitives are cached per component type; other arrays are derived from the
     * component's Ivy class. For example, int[] yields a cached ArrayClass, while String[] yields
     * getIvyClassForMetaType(String).getArrayClass().
     */
    @Override
    public <M> IIvyClass<M> visitJava(MetaType.MetaTypeJava<M> javaType)
    {
      Class<M> javaClass = javaType.getJavaClass();
      if (javaClass.isArray())
      {
        Class jc = javaClass;
        Class componentType = jc.getComponentType();
        if (componentType.isPrimitive())
        {
          // computeIfAbsent keeps one ArrayClass per primitive component type in this repository's
          // map, owned by the repository responsible for the array class.
          return (IIvyClass<M>) primitiveArrays.computeIfAbsent(componentType, ct ->
            new ArrayClass(jc, getRepositoryForJavaClass(javaClass)));
        }
        return getIvyClassForMetaType(MetaType.valueOf(jc.getComponentType())).getArrayClass();
      }
      return createIvyClassForJavaClass(javaClass);
    }

    /**
     * A list's Ivy class comes from its member type's Ivy class, which is itself resolved and
     * created through the normal lookup first.
     */
    @Override
    public <L extends List<M>,M> IIvyClass<L> visitList(MetaType.MetaTypeList<L, M> listType)
    {
      MetaType<M> mt = listType.getMemberType();
      IIvyClass<M> memberClass = getIvyClassForMetaType(mt);
      return memberClass.getJavaListClass(listType.getJavaClass());
    }

    @Override
    public IIvyClass<Tuple> visitTuple(MetaType.MetaTypeTuple tupleType)
    {
      // Tuple classes are cached on the meta type itself, so no registry entry is made here.
      return (IIvyClass) tupleType.getCachedIvyClass((type)-> new TupleClass(type, IvyScriptClassRepository.this, IvyScriptClassRepository.this));
    }

    @Override
    public IIvyClass<Object> visitNull()
    {
      return getNullClass();
    }
  }

  /**
   * Picks the repository that owns a meta type: Java classes per reload strategy, lists by their
   * member type, null as Object, and tuples as this repository.
   */
  private class RepositoryFinder implements IMetaTypeVisitor<IvyScriptClassRepository>
  {
    @Override
    public <T> IvyScriptClassRepository visitJava(MetaType.MetaTypeJava<T> javaType)
    {
      return getRepositoryForJavaClass(javaType.getJavaClass());
    }

    @Override
    public <L extends List<M>,M> IvyScriptClassRepository visitList(MetaType.MetaTypeList<L, M> listType)
    {
      return getRepositoryForMetaType(listType.getMemberType());
    }

    @Override
    public IvyScriptClassRepository visitNull()
    {
      return getRepositoryForJavaClass(Object.class);
    }

    @Override
    public IvyScriptClassRepository visitTuple(MetaType.MetaTypeTuple tupleType)
    {
      return IvyScriptClassRepository.this;
    }
  }

  /**
   * Stored with a wildcard type and cast to the caller's type in getCreateVisitor.
   */
  private final IMetaTypeVisitor<?> createVisitor = new CreateVisitor();

  private final RepositoryFinder repositoryFinder = new RepositoryFinder();

  private final Map<Class<?>,ArrayClass<?>> primitiveArrays = new ConcurrentHashMap<Class<?>,ArrayClass<?>>();
  final IvyScriptManager manager;
  private final IIvyScriptClassLoaderHolder classLoaderHolder;
  final ClassForNameSearchStrategy classNameSearchStrategy;
  final ReloadClassStrategy reloadClassStrategy;
  final ThreadLocalStrategy threadLocalStrategy;
  /**
   * Null only for the global repository; getLock, getNamesOfLoadedClasses and
   * addNonExistingIvyClass walk up through this reference.
   */
  final IvyScriptClassRepository parent;

  private IvyScriptClassRepository(IvyScriptManager manager,
          IvyScriptClassRepository parentRepository,
          IIvyScriptClassLoaderHolder classLoaderHolder,
          ClassForNameSearchStrategy existingClassNameSearchStrategy,
          ReloadClassStrategy reloadClassStrategy,
          ThreadLocalStrategy threadLocalStrategy)
  {
    this.manager = manager;
    this.parent = parentRepository;
    this.classLoaderHolder = classLoaderHolder;
    this.classNameSearchStrategy = existingClassNameSearchStrategy;
    this.reloadClassStrategy = reloadClassStrategy;
    this.threadLocalStrategy = threadLocalStrategy;

    // The registry is named after the class loader holder, which is also what toString shows.
    this.classRegistry = new IvyScriptClassRegistry(classLoaderHolder.getName(), null);

    if (parentRepository != null)
    {
      this.systemClasses = parentRepository.getSystemClasses();
    }
    else
    {
      this.systemClasses = new SystemClasses(this);
      // The null class is initialised before the system classes are copied into the root registry.
      systemClasses.initNullClass(this);
      systemClasses.addToClassRegistry(classRegistry);
    }
  }
  
  /**
   * Creates a class repository which is responsible for all non-changeable classes.
   * 
   * @param scriptManager script manager
   * @param classLoaderHolder loaderHolder
   * @return new class repository
   */
  public static IvyScriptClassRepository global(IvyScriptManager scriptManager,
          IIvyScriptClassLoaderHolder classLoaderHolder)
  {
    // Root of the chain: no parent, no reload on loader change and no thread-local repository.
    return new IvyScriptClassRepository(scriptManager, null, classLoaderHolder,
            ClassForNameSearchStrategy.GLOBAL,
            ReloadClassStrategy.NO_RELOAD,
            ThreadLocalStrategy.NO_THREAD_LOCAL);
  }
  
  /**
   * Creates a class repository which is responsible for all classes that are reloaded together on changes.
   * @param scriptManager script manager
   * @param globalRepository the repository with the global classes 
   * @param classLoaderHolder the loaderHolder
   * @return new class repository
   */
  public static IvyScriptClassRepository changeable(IvyScriptManager scriptManager,
          IvyScriptClassRepository globalRepository, IIvyScriptChangeableClassLoaderHolder classLoaderHolder)
  {
    // Child of the global repository whose classes are dropped when the changeable holder's class
    // loader changes.
    return new IvyScriptClassRepository(scriptManager, globalRepository, classLoaderHolder,
            ClassForNameSearchStrategy.PARENT_FIRST,
            ReloadClassStrategy.reloadOnClassLoaderChange(classLoaderHolder),
            ThreadLocalStrategy.NO_THREAD_LOCAL);
  }
  
  /**
   * Creates a class repository which is responsible for all classes that are project specific.
   * 
   * @param scriptManager script manager
   * @param applicationClassRepository the repository that provides the application classes to the project
   * @param classLoaderHolder loaderholder that provides the class loader with the project classes to load
   * @return new class repository
   */
  public static IvyScriptClassRepository project(IvyScriptManager scriptManager, 
          IvyScriptClassRepository applicationClassRepository, IIvyScriptProjectClassLoaderHolder classLoaderHolder)
  {
    // Project repositories also resolve through a thread-local repository, and their classes
    // reload when the project class loader changes.
    IvyScriptClassRepository repository = new IvyScriptClassRepository(scriptManager, applicationClassRepository, classLoaderHolder,
            ClassForNameSearchStrategy.PROJECT,
            ReloadClassStrategy.reloadOnClassLoaderChange(classLoaderHolder),
            ThreadLocalStrategy.useThreadLocal());

    // Classes supplied by project providers are registered only in this project repository, while
    // the application repository and its ancestors record the same names as non-existing. Name
    // lookups there then return null instead of trying to load them.
    for (IProjectIvyScriptClassProvider provider : scriptManager.getProjectClassProviders())
    {
      Collection<IProjectSpecificIvyClass<?>> ivyClasses = provider.provideProjectIvyClasses(repository, classLoaderHolder);
      // A provider may return null to contribute no classes.
      if (ivyClasses != null)
      {
        for (IIvyClass<?> ivyClass : ivyClasses)
        {
          repository.classRegistry.addIvyClass(ivyClass);
          applicationClassRepository.addNonExistingIvyClass(ivyClass.getName());
        }    
      }
    }
    return repository;
  }
  
  SystemClasses getSystemClasses()
  {
    return this.systemClasses;
  }
  
  @Override
  @SuppressWarnings({ "unchecked" })
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    // The owning repository is found before taking the lock; the chain's single root lock then
    // guards both the lookup and the creation.
    IvyScriptClassRepository repository = getRepositoryForMetaType(metaType);

    synchronized (getLock())
    {
      IIvyClass<T> ivyClass = repository.findExistingIvyClassForMetaType(metaType);
      if (ivyClass == null)
      {
        IMetaTypeVisitor<IIvyClass<T>> visitor = getCreateVisitor();
        // Creation runs this repository's visitor. Only classes built for plain Java classes are
        // registered, in the owning repository, by createIvyClassForJavaClass.
        ivyClass = metaType.acceptVisitor(visitor);
        
      }
      return ivyClass;
    }
  }

  @Override
  public IIvyClass<?> getIvyClassForType(Type type)
  {
    return getIvyClassForMetaType(MetaType.valueOfType(type));
  }

  @Override
  public IIvyClass<?> getIvyClassForName(String className)
  {
    return getIvyClassForName(className, null);
  }
  
  IIvyClass<?> getIvyClassForName(String className, String mostOuterClassNameHint)
  {
    // Java monitors are reentrant, so the nested getIvyClassForMetaType call below can take the
    // same lock again.
    synchronized (getLock())
    {
      // The order is search strategy, then the non-existing registry, then loading through the
      // active class loader.
      IIvyClass<?> ivyClass = classNameSearchStrategy.find(this, className);
      if (ivyClass != null)
      {
        return ivyClass;
      }
      else if (classRegistry.isNonExistingIvyClass(className))
      {
        return null;
      }

      try
      {
        MetaType<?> mt = MetaType.forName(className, mostOuterClassNameHint, getActiveClassLoader());
        ivyClass = getIvyClassForMetaType(mt);
      }
      catch (ClassNotFoundException ex)
      {
        // Caches the miss: a later call for the same name returns null at the negative check
        // without asking the class loader again.
        classRegistry.addNonExistingIvyClass(className);
        return null;
      }
      
      return ivyClass;
    }
  }

  @Override
  public boolean hasIvyClass(String className)
  {
    return hasIvyClass(className, null);
  }

  @Override
  public boolean hasIvyClass(String className, String mostOuterClassNameHint)
  {
    // Any exception during resolution, including the IllegalArgumentException from the
    // responsibility check, is reported as false.
    try
    {
      IIvyClass<?> ivyClass = getIvyClassForName(className, mostOuterClassNameHint);
      if (ivyClass != null)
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
  public IIvyClass<?> getIvyClassOf(Object object)
  {
    MetaType<Object> mt = MetaType.forObject(object);
    return getIvyClassForMetaType(mt);
  }

  @SuppressWarnings("unchecked")
  private <T> IMetaTypeVisitor<IIvyClass<T>> getCreateVisitor()
  {
    // Unchecked cast of the shared visitor; the visitor itself does not depend on T.
    return (IMetaTypeVisitor<IIvyClass<T>>) createVisitor;
  }
  
  private <T> IIvyClass<T> findExistingIvyClassForMetaType(MetaType<T> metaType)
  {
    // Whether an existing class is still valid, for example after a class loader change, is
    // decided by the reload strategy.
    return reloadClassStrategy.findExistingIvyClassFor(this, metaType);
  }
  
  private IvyScriptClassRepository getRepositoryForMetaType(MetaType<?> type)
  {
    return type.acceptVisitor(repositoryFinder);
  }

  private IvyScriptClassRepository getRepositoryForJavaClass(Class<?> type)
  {
    return reloadClassStrategy.getRepositoryFor(this, type);    
  }

  @Override
  public void invalidateAllIvyClasses()
  {
    reloadClassStrategy.invalidateAllIvyClasses(this);
  }
  
  @Override
  public void removeIvyClassWithName(String name)
  {
    reloadClassStrategy.removeIvyClassWithName(this, name);
  }

  private <T> IIvyClass<T> createIvyClassForJavaClass(Class<T> javaClass)
  {
    // The owning repository, not this one, is handed to the new class and receives the
    // registration.
    IvyScriptClassRepository repository = getRepositoryForJavaClass(javaClass);

    IIvyClass<T> ivyClass = getIvyClassOfClassProviders(javaClass, repository);
    // Precedence is class providers first, then CompositeObject subtypes as CompositeObjectClass,
    // then a plain JavaClass.
    if (ivyClass != null)
    {
      // supplied by a class provider, e.g. the class of a rich dialog panel
    }
    else if (CompositeObject.class.isAssignableFrom(javaClass))
    {
      ivyClass = (IIvyClass<T>)new CompositeObjectClass(javaClass, repository);
    }
    else
    {
      ivyClass = new JavaClass<T>(javaClass, repository);
    }
    
    // The check runs after construction but before registration, so a class from a foreign class
    // loader throws and never enters the registry.
    repository.checkIsResponsibleForJavaClass(javaClass);

    repository.classRegistry.addIvyClass(ivyClass);

    return ivyClass;
  }

  private <T> IIvyClass<T> getIvyClassOfClassProviders(Class<T> javaClass, IvyScriptClassRepository repository)
  {
    // Without a manager there are no providers. Otherwise the first provider that returns non-null
    // wins, in the order getClassProviders yields them.
    if (manager != null)
    {
      for (IIvyScriptClassProvider provider : manager.getClassProviders())
      {
        IIvyClass<T> ivyClass = provider.getIvyClassForJavaClass(javaClass, repository);
        if (ivyClass != null)
        {
          return ivyClass;
        }
      }
    }
    return null;
  }

  private void checkIsResponsibleForJavaClass(Class<?> javaClass) throws IllegalStateException
  {
    // Accepted when this holder owns the class's loader, or when the class implements
    // IProjectSpecificClass regardless of its loader.
    ClassLoader classLoader = javaClass.getClassLoader();
    if (classLoaderHolder.isMyClassLoader(classLoader))
    {
      return;
    }
    else if (IProjectSpecificClass.class.isAssignableFrom(javaClass))
    {
      return;
    }
    throw new IllegalArgumentException(
      "The repository <"+this+"> is not responsible for java class <"+javaClass.getName()+"> which was loaded with <"+javaClass.getClassLoader()+">");
  }

  @Override
  public Collection<String> getNamesOfLoadedClasses()
  {
    synchronized (getLock())
    {
      // The root returns its registry's collection directly. Children build a new list with the
      // ancestors' names first and their own after.
      if (parent == null)
      {
        return classRegistry.getIvyScriptClassNames();
      }
      ArrayList<String> classNames = new ArrayList<String>(parent.getNamesOfLoadedClasses());
      classNames.addAll(classRegistry.getIvyScriptClassNames());
      return classNames;
    }
  }

  public ClassLoader getActiveClassLoader()
  {
    // The loader comes from the reload strategy and is also the one used in name lookups.
    return reloadClassStrategy.classLoader(this);
  }

  public IIvyScriptClassLoaderHolder getClassLoaderHolder()
  {
    return classLoaderHolder;
  }

  /**
   * Checks if this repository uses the currently active class loader.
   */
  void checkDeprecatedClassLoader()
  {
    reloadClassStrategy.checkDeprecatedClassLoader(this);
  }

  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository()
  {
    // What is returned depends on the thread-local strategy chosen by the factory.
    return threadLocalStrategy.getThreadLocalClassRepository(this);
  }

  @Override
  public List<IIvyClass<?>> getVisibleSystemClasses()
  {
    // Each of these getters delegates to the system classes shared from the root, so every
    // repository in a chain returns the same instances.
    return systemClasses.getVisibleSystemClasses();
  }

  @Override
  public BooleanClass getBooleanClass()
  {
    return systemClasses.getBooleanClass();
  }

  @Override
  public IvyPrimitiveDataClass<Character> getCharacterClass()
  {
    return systemClasses.getCharacterClass();
  }

  @Override
  public IvyBuiltInDataClass<Object> getObjectClass()
  {
    return systemClasses.getObjectClass();
  }

  @Override
  public NumberClass<Integer> getIntegerClass()
  {
    return systemClasses.getIntegerClass();
  }

  @Override
  public NumberClass<Number> getNumberClass()
  {
    return systemClasses.getNumberClass();
  }

  @Override
  public IvyBuiltInDataClass<ch.veltavan.ivy.scripting.objects.Record> getRecordClass()
  {
    return systemClasses.getRecordClass();
  }

  @Override
  public IvyBuiltInDataClass<Recordset> getRecordsetClass()
  {
    return systemClasses.getRecordsetClass();
  }

  @Override
  public StringClass getStringClass()
  {
    return systemClasses.getStringClass();
  }

  @Override
  public IvyPrimitiveDataClass<Date> getDateClass()
  {
    return systemClasses.getDateClass();
  }

  @Override
  public IvyPrimitiveDataClass<DateTime> getDateTimeClass()
  {
    return systemClasses.getDateTimeClass();
  }

  @Override
  public IvyPrimitiveDataClass<Binary> getBinaryClass()
  {
    return systemClasses.getBinaryClass();
  }

  @Override
  public DurationClass getDurationClass()
  {
    return systemClasses.getDurationClass();
  }

  @Override
  public BusinessDurationClass getBusinessDurationClass()
  {
    return systemClasses.getBusinessDurationClass();
  }

  @Override
  public IIvyClass<File> getFileClass()
  {
    return systemClasses.getFileClass();
  }

  @Override
  public IvyPrimitiveDataClass<Time> getTimeClass()
  {
    return systemClasses.getTimeClass();
  }
  
  @Override
  public IvyBuiltInDataClass<Xml> getXmlClass()
  {
    return systemClasses.getXmlClass();
  }

  @Override
  public IvyBuiltInDataClass<Tree> getTreeClass()
  {
    return systemClasses.getTreeClass();
  }
  
  @Override
  public IIvyClass<CompositeObject> getAnyCompositeObjectClass()
  {
    return systemClasses.getAnyCompositeObjectClass();
  }

  @Override
  public IIvyClass<Object> getNullClass()
  {
    return systemClasses.getNullClass();
  }

  @Override
  public boolean isIvyBaseType(IIvyClass<?> type)
  {
    return systemClasses.isIvyBaseType(type);
  }

  @Override
  public boolean isIvyStructuredBaseType(IIvyClass<?> type)
  {
    return systemClasses.isIvyStructuredBaseType(type);
  }

  @Override
  public boolean isCompositeObjectClass(IIvyClass<?> ivyClass)
  {
    return systemClasses.isCompositeObjectClass(ivyClass);
  }

  protected void addNonExistingIvyClass(String name)
  {
    // The name is recorded here and in every ancestor up to the root.
    classRegistry.addNonExistingIvyClass(name);
    if (parent != null)
    {
      parent.addNonExistingIvyClass(name);
    }
  }

  @Override
  public Object getLock()
  {
    // Every repository in a chain synchronizes on the root instance, so a lookup in a project
    // repository blocks lookups in the global one too.
    return parent != null ? parent.getLock() : this;
  }

  @Override
  public String toString()
  {
    return "IvyScriptClassRepository ["+classLoaderHolder.getName()+"]";
  }
}
