/*
 * Maps Java types, class names and objects to ivy script class objects across a tree of
 * repositories that share one lock and one set of system classes. A lookup first picks the
 * responsible repository by visiting the meta type, asks that repository's reload strategy for an
 * already built class, and otherwise builds one with the create visitor and registers it in the
 * responsible repository. Names go through the search strategy first, then are loaded with the
 * active class loader, and names that failed to load are remembered as non-existing. The static
 * factories fix the combination of search, reload and thread-local strategies for the root,
 * unchangeable, changeable and project repositories.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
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

public class IvyScriptClassRepository implements IIvyScriptClassRepository
{
  /**
   * Holds the ivy classes registered in this repository and the names known to be missing; each
   * repository gets its own, named after its class loader holder.
   */
  final IvyScriptClassRegistry classRegistry;
  /**
   * Only the root creates this; every child takes its parent's instance, so the built-in types are
   * the same objects everywhere in one tree.
   */
  private final SystemClasses systemClasses;

  /**
   * Decides which repository owns a meta type: Java classes go through the reload strategy, lists
   * follow their member type, null maps to Object, and tuples stay in this repository.
   */
  private class RepositoryFinder implements IMetaTypeVisitor<IvyScriptClassRepository>
  {
    @Override
    public <T> IvyScriptClassRepository visitJava(MetaType.MetaTypeJava<T> javaType)
    {
      return getRepositoryForJavaClass(javaType.getJavaClass());
    }

    @Override
    public <L extends List<M>, M> IvyScriptClassRepository visitList(
            MetaType.MetaTypeList<L, M> listType)
    {
      // A list is owned where its member type is owned, so for List<Foo> the answer is whichever
      // repository owns Foo.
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
   * Builds the ivy class when no existing one was found; it runs inside the lock taken by
   * getIvyClassForMetaType.
   */
  private class CreateVisitor implements IMetaTypeVisitor<IIvyClass<?>>
  {
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <M> IIvyClass<M> visitJava(MetaType.MetaTypeJava<M> javaType)
    {
      final Class<M> javaClass = javaType.getJavaClass();

      if (javaClass.isArray())
      {
        // Raw types let the array class be handed to the ArrayClass constructor without a generic
        // mismatch.
        Class arrayClass = javaClass;
        Class<?> componentType = arrayClass.getComponentType();
        // Arrays of primitives such as int[] have no component ivy class to ask, so they are
        // cached in primitiveArrays keyed by the component type; computeIfAbsent keeps one
        // instance per component type.
        if (componentType.isPrimitive())
        {
          return (IIvyClass<M>) primitiveArrays.computeIfAbsent(componentType, key -> {
              return new ArrayClass(arrayClass, getRepositoryForJavaClass(javaClass));
          });
        }
        // Object arrays hang off their component class: for String[] the String ivy class is
        // resolved, and created if needed, and then asked for its array class.
        return getIvyClassForMetaType(MetaType.valueOf(arrayClass.getComponentType())).getArrayClass();
      }
      return createIvyClassForJavaClass(javaClass);
    }


    @SuppressWarnings("unchecked")
    @Override
    public <L extends List<M>, M> IIvyClass<L> visitList(MetaType.MetaTypeList<L, M> listType)
    {
      MetaType<M> mt = listType.getMemberType();
      IIvyClass<M> memberClass = getIvyClassForMetaType(mt);
      // The concrete list class is passed along, so the member class can tell list implementations
      // apart.
      return memberClass.getJavaListClass(listType.getJavaClass());
    }

    @Override
    public IIvyClass<Tuple> visitTuple(MetaType.MetaTypeTuple tupleType)
    {
      // The tuple class is cached on the meta type itself and is bound to this repository for both
      // repository arguments.
      return tupleType.getCachedIvyClass(type -> new TupleClass(type, IvyScriptClassRepository.this, IvyScriptClassRepository.this));
    }

    @Override
    public IIvyClass<Object> visitNull()
    {
      return getNullClass();
    }        
  }

  private final IMetaTypeVisitor<IIvyClass<?>> createVisitor = new CreateVisitor();
  private final RepositoryFinder repositoryFinder = new RepositoryFinder();
  private final Map<Class<?>, ArrayClass<?>> primitiveArrays = new ConcurrentHashMap<>();

  final IvyScriptManager manager;
  private final IIvyScriptClassLoaderHolder classLoaderHolder;
  final ClassForNameSearchStrategy classNameSearchStrategy;
  final ReloadClassStrategy reloadClassStrategy;
  final ThreadLocalStrategy threadLocalStrategy;
  final IvyScriptClassRepository parent;

  /**
   * Private; the static factories below pick the strategy combination for each kind of repository.
   */
  private IvyScriptClassRepository(IvyScriptManager manager, IvyScriptClassRepository parentRepository,
          IIvyScriptClassLoaderHolder classLoaderHolder,
          ClassForNameSearchStrategy existingClassNameSearchStrategy,
          ReloadClassStrategy reloadClassStrategy, ThreadLocalStrategy threadLocalStrategy)
  {
    this.manager = manager;
    this.parent = parentRepository;
    this.classLoaderHolder = classLoaderHolder;
    this.classNameSearchStrategy = existingClassNameSearchStrategy;
    this.reloadClassStrategy = reloadClassStrategy;
    this.threadLocalStrategy = threadLocalStrategy;
    this.classRegistry = new IvyScriptClassRegistry(classLoaderHolder.getName(), null);
    // A child's registry starts without the system classes; only the root initialises the null
    // class and adds the system classes to its own registry.
    if (parentRepository != null)
    {
      this.systemClasses = parentRepository.getSystemClasses();
    }
    else
    {
      this.systemClasses = new SystemClasses(this);
      this.systemClasses.initNullClass(this);
      this.systemClasses.addToClassRegistry(this.classRegistry);
    }
  }

  /**
   * @param classLoaderHolder the holder of the global class loader
   *
   * @return a global class repository
   */
  public static IvyScriptClassRepository global(IvyScriptManager manager, IIvyScriptClassLoaderHolder classLoaderHolder)
  {
    // The root of a tree: global name search, classes never reloaded, no thread-local repository.
    return new IvyScriptClassRepository(manager, null, classLoaderHolder,
            ClassForNameSearchStrategy.GLOBAL, ReloadClassStrategy.NO_RELOAD, ThreadLocalStrategy.NO_THREAD_LOCAL);
  }

  public static IIvyScriptClassRepository unchangeable(IvyScriptManager manager, IvyScriptClassRepository parentRepository,
          IIvyScriptClassLoaderHolder holder)
  {
    // Searches the parent first and never reloads, so classes stay fixed once built.
    return new IvyScriptClassRepository(manager, parentRepository, holder,
            ClassForNameSearchStrategy.PARENT_FIRST, ReloadClassStrategy.NO_RELOAD, ThreadLocalStrategy.NO_THREAD_LOCAL);
  }

  public static IvyScriptClassRepository changeable(IvyScriptManager manager,
          IvyScriptClassRepository parentRepository, IIvyScriptChangeableClassLoaderHolder classLoaderHolder)
  {
    // Same parent-first search, but built classes are reloaded when the holder's class loader
    // changes.
    return new IvyScriptClassRepository(manager, parentRepository,
            classLoaderHolder,
            ClassForNameSearchStrategy.PARENT_FIRST,
            ReloadClassStrategy.reloadOnClassLoaderChange(classLoaderHolder),
            ThreadLocalStrategy.NO_THREAD_LOCAL);
  }

  public static IvyScriptClassRepository project(IvyScriptManager manager,
          IvyScriptClassRepository parentRepository, IIvyScriptProjectClassLoaderHolder classLoaderHolder)
  {
    IvyScriptClassRepository repository = new IvyScriptClassRepository(manager, parentRepository,
            classLoaderHolder,
            ClassForNameSearchStrategy.PROJECT,
            ReloadClassStrategy.reloadOnClassLoaderChange(classLoaderHolder),
            ThreadLocalStrategy.useThreadLocal());
    // Each provider may add project-specific classes; each one is registered here and its name is
    // marked non-existing in the parent and, through the recursion in addNonExistingIvyClass, in
    // every ancestor, so ancestors stop trying to resolve that name themselves. A parent must be
    // given whenever a provider returns classes.
    for (IProjectIvyScriptClassProvider provider : manager.getProjectClassProviders())
    {
      Collection<IProjectSpecificIvyClass<?>> ivyClasses = provider.provideProjectIvyClasses(repository, classLoaderHolder);
      // A null result from a provider means it adds nothing.
      if (ivyClasses != null)
      {
        for (IIvyClass<?> ivyClass : ivyClasses)
        {
          repository.classRegistry.addIvyClass(ivyClass);
          parentRepository.addNonExistingIvyClass(ivyClass.getName());
        }
      }
    }
    return repository;
  }

  SystemClasses getSystemClasses()
  {
    return this.systemClasses;
  }

  /**
   * @param <T>
   * @param metaType
   * @return the ivy class to be used for the given meta type. Never
   * <code>null</code>.
   *
   */
  @Override
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    IvyScriptClassRepository repository = getRepositoryForMetaType(metaType);
    // When no repository owns the type, the exception lists the manager's repositories and the
    // type's class loader so the mismatch can be traced.
    if (repository == null)
    {
      String repos = manager.getClassRepositoriesInfo();
        throw new IllegalArgumentException("The given meta type '" + metaType +
                "' cannot be loaded with any available ivyScript class repository. " +
                "The class loader of the meta type is " +
                metaType.getJavaClass().getClassLoader() + ".\n" +
                "Available repositories are:\n" + repos);
    }
    // The lock is the root repository, so one monitor serialises lookup and creation across the
    // tree and two threads cannot both build and register the same class.
    synchronized (getLock())
    {
      // The existing class is looked up in the responsible repository, not necessarily in this
      // one.
      IIvyClass<T> ivyClass = repository.findExistingIvyClassForMetaType(metaType);      
      if (ivyClass != null)
      {
        return ivyClass;
      }
      IMetaTypeVisitor<IIvyClass<T>> visitor = getCreateVisitor();
      // Creation starts from this repository's visitor, but createIvyClassForJavaClass resolves
      // the responsible repository again and registers the class there.
      return metaType.acceptVisitor(visitor);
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

  /**
   * The hint is passed on to MetaType.forName together with the active class loader when the name
   * has to be loaded.
   */
  IIvyClass<?> getIvyClassForName(String className, String mostOuterClassNameHint)
  {
    synchronized (getLock())
    {
      // The strategy chosen at construction searches the classes that are already registered.
      IIvyClass<?> ivyClass = classNameSearchStrategy.find(this, className);
      if (ivyClass == null)
      {
        // Names cached as missing return null without another class-loading attempt; this also
        // covers names that project repositories marked for their ancestors.
        if (classRegistry.isNonExistingIvyClass(className))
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
          // Only ClassNotFoundException is cached as missing; any other failure propagates to the
          // caller.
          classRegistry.addNonExistingIvyClass(className);
          return null;
        }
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
    try
    {
      // Any exception, including the IllegalArgumentException raised when no repository is
      // responsible, counts as the class not being available.
      return getIvyClassForName(className, mostOuterClassNameHint) != null;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  @Override
  public IIvyClass<?> getIvyClassOf(Object object)
  {
    // The meta type is derived from the object's runtime value and then resolved like any other
    // meta type.
    MetaType<Object> mt = MetaType.forObject(object);
    return getIvyClassForMetaType(mt);
  }

  private <T> IMetaTypeVisitor<IIvyClass<T>> getCreateVisitor()
  {
    // The cast goes through a wildcard because the compiler rejects a direct cast between the two
    // generic types; one visitor instance serves every T.
    @SuppressWarnings("unchecked")
    final IMetaTypeVisitor<IIvyClass<T>> cast = (IMetaTypeVisitor<IIvyClass<T>>) (IMetaTypeVisitor<?>) createVisitor;
    return cast;
  }

  private <T> IIvyClass<T> findExistingIvyClassForMetaType(MetaType<T> metaType)
  {
    // The reload strategy may treat classes tied to an outdated class loader as absent.
    return reloadClassStrategy.findExistingIvyClassFor(this, metaType);
  }

  private IvyScriptClassRepository getRepositoryForMetaType(MetaType<?> type)
  {
    return type.acceptVisitor(repositoryFinder);
  }

  private IvyScriptClassRepository getRepositoryForJavaClass(Class<?> type)
  {
    // The reload strategy decides ownership, which can mean this repository or an ancestor.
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

  /**
   * The class is built and checked here, but it is registered in the responsible repository, which
   * may be an ancestor, and is bound to that responsible repository.
   */
  private <T> IIvyClass<T> createIvyClassForJavaClass(Class<T> javaClass)
  {
    IvyScriptClassRepository repository = getRepositoryForJavaClass(javaClass);
    IIvyClass<T> ivyClass = null;
    // Subtypes of CompositeObject get a CompositeObjectClass and all other classes a plain
    // JavaClass, both bound to the responsible repository.
    if (CompositeObject.class.isAssignableFrom(javaClass))
    {
      ivyClass = new CompositeObjectClass<>(javaClass, repository);
    }
    else
    {
      ivyClass = new JavaClass<>(javaClass, repository);
    }
    // The check runs after construction but before registration, so a class that fails it is never
    // added to any registry.
    repository.checkIsResponsibleForJavaClass(javaClass);
    repository.classRegistry.addIvyClass(ivyClass);
    return ivyClass;
  }

  private void checkIsResponsibleForJavaClass(Class<?> javaClass) throws IllegalStateException
  {
    // A class is accepted if the holder recognises its loader, or if it implements
    // IProjectSpecificClass whatever its loader; otherwise an IllegalArgumentException naming this
    // repository is raised.
    ClassLoader classLoader = javaClass.getClassLoader();
    if (classLoaderHolder.isMyClassLoader(classLoader))
    {
      return;
    }
    if (IProjectSpecificClass.class.isAssignableFrom(javaClass))
    {
      return;
    }
    throw new IllegalArgumentException("The repository <" + this + "> is not responsible for java class <" + javaClass.getName() + "> which was loaded with <" + javaClass.getClassLoader() + ">");
  }

  @Override
  public Collection<String> getNamesOfLoadedClasses()
  {
    synchronized (getLock())
    {
      // The root returns its registry's names directly; children copy their ancestors' names first
      // and then append their own, without removing duplicates.
      if (parent == null)
      {
        return classRegistry.getIvyScriptClassNames();
      }
      List<String> classNames = new ArrayList<>(parent.getNamesOfLoadedClasses());
      classNames.addAll(classRegistry.getIvyScriptClassNames());
      return classNames;
    }
  }

  public ClassLoader getActiveClassLoader()
  {
    // The reload strategy supplies the loader, so name lookups follow class loader changes where
    // reloading is enabled.
    return reloadClassStrategy.classLoader(this);
  }

  public IIvyScriptClassLoaderHolder getClassLoaderHolder()
  {
    return classLoaderHolder;
  }

  void checkDeprecatedClassLoader()
  {
    // Delegates to the reload strategy, which checks this repository's class loader.
    reloadClassStrategy.checkDeprecatedClassLoader(this);
  }

  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository()
  {
    // The project factory sets up a thread-local strategy; the other factories use
    // NO_THREAD_LOCAL.
    return threadLocalStrategy.getThreadLocalClassRepository(this);
  }

  @Override
  public List<IIvyClass<?>> getVisibleSystemClasses()
  {
    // This and the getters below delegate to the shared SystemClasses, so every repository in one
    // tree answers with the same instances.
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
  public boolean isIvyNumberType(IIvyClass<?> type)
  {
    return systemClasses.isIvyNumberType(type);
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

  /**
   * Marks the name as missing here and in every ancestor up to the root.
   */
  protected void addNonExistingIvyClass(String name)
  {
    this.classRegistry.addNonExistingIvyClass(name);
    if (parent != null)
    {
      parent.addNonExistingIvyClass(name);
    }
  }

  @Override
  public Object getLock()
  {
    // Walks up to the root, which itself serves as the single monitor for the whole tree.
    return parent != null ? parent.getLock() : this;
  }

  @Override
  public String toString()
  {
    // Identified by the holder's name; this text appears in the responsibility exception.
    return "IvyScriptClassRepository [" + this.classLoaderHolder.getName() + "]";
  }
}
