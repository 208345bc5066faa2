/*
 * Maps Java types and script meta types to ivy script classes through a tree of repositories: one
 * global root, with changeable and project repositories below it that keep a reference to their
 * parent. A lookup first finds the repository responsible for the type, asks the reload strategy
 * for a class that repository already knows, and otherwise builds one with the creation visitor.
 * The built class is then registered in the responsible repository. Name lookups go through the
 * search strategy and a registry of names known not to load. Every repository in one tree shares
 * the root's system classes and the root's lock object.
 */
package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.IProjectIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.internal.IvyScriptManager;
import ch.veltavan.ivy.scripting.internal.types.ArrayClass;
import ch.veltavan.ivy.scripting.internal.types.BooleanClass;
import ch.veltavan.ivy.scripting.internal.types.BusinessDurationClass;
import ch.veltavan.ivy.scripting.internal.types.CompositeObjectClass;
import ch.veltavan.ivy.scripting.internal.types.DurationClass;
import ch.veltavan.ivy.scripting.internal.types.IvyBuiltInDataClass;
import ch.veltavan.ivy.scripting.internal.types.IvyPrimitiveDataClass;
import ch.veltavan.ivy.scripting.internal.types.NumberClass;
import ch.veltavan.ivy.scripting.internal.types.StringClass;
import ch.veltavan.ivy.scripting.internal.types.TupleClass;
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
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IvyScriptClassRepository implements IIvyScriptClassRepository
{
  /**
   * Holds the ivy classes this repository is responsible for, plus the names that failed to load;
   * each repository builds its own, even when it has a parent.
   */
  final IvyScriptClassRegistry classRegistry;

  /**
   * Contains the internally used system classes. Could be the same reference as the systemClasses of the parent
   * repository (if exist).
   */
  private final SystemClasses systemClasses;

  /**
   * Resolves the repository that owns a meta type. Java types go to the reload strategy, and a
   * null type is treated as Object. Tuples stay in this repository. Lists are resolved by their
   * member type, so a list of String lands in the repository responsible for String.class.
   */
  private class RepositoryFinder implements IMetaTypeVisitor<IvyScriptClassRepository>
  {
    @Override
    public <T> IvyScriptClassRepository visitJava(MetaType.MetaTypeJava<T> javaType)
    {
      return getRepositoryForJavaClass(javaType.getJavaClass());
    }

    @Override
    public <L extends List<M>, M> IvyScriptClassRepository visitList(MetaType.MetaTypeList<L, M> listType)
    {
      // Recurses through the finder, so nested lists such as a list of lists of Integer end up at
      // Integer's repository.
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
   * Creates the ivy class for a meta type
   */
  private class CreateVisitor implements IMetaTypeVisitor<IIvyClass<? extends Object>>
  {
    @Override
    public <M> IIvyClass<M> visitJava(MetaType.MetaTypeJava<M> javaType)
    {
      Class<M> javaClass = javaType.getJavaClass();
      // Arrays are never registered through createIvyClassForJavaClass; they are derived from
      // their component type instead.
      if (javaClass.isArray())
      {
        Class<?> javaArrayType = javaClass;
        Class<?> componentType = javaArrayType.getComponentType();
        // One ArrayClass is cached per primitive component in this repository's map, keyed by the
        // component. For example int[] is stored under int.class and reused on every later int[]
        // request.
        if (componentType.isPrimitive())
        {
          @SuppressWarnings("unchecked")
          IIvyClass<M> ivyClass = (IIvyClass<M>) primitiveArrays.computeIfAbsent(componentType,
                  ct -> new ArrayClass<>(javaArrayType, getRepositoryForJavaClass(javaClass)));
          return ivyClass;
        }
        // Object arrays recurse one level at a time: String[][] asks for the ivy class of
        // String[], which asks for String, and each level returns its own array class.
        return getIvyClassForMetaType(MetaType.valueOf(javaArrayType.getComponentType())).getArrayClass();
      }
      // Non-array Java classes are created and registered in their responsible repository by
      // createIvyClassForJavaClass.
      return createIvyClassForJavaClass(javaClass);
    }

    @Override
    public <L extends List<M>, M> IIvyClass<L> visitList(MetaType.MetaTypeList<L, M> listType)
    {
      // The member's ivy class builds the list class, and the concrete List implementation class
      // from the meta type is passed on to it.
      MetaType<M> mt = listType.getMemberType();
      IIvyClass<M> memberClass = getIvyClassForMetaType(mt);
      return memberClass.getJavaListClass(listType.getJavaClass());
    }

    @Override
    public IIvyClass<Tuple> visitTuple(MetaType.MetaTypeTuple tupleType)
    {
      // The tuple class is obtained through the meta type's own cache method. The factory builds a
      // TupleClass with this repository passed for both repository arguments.
      @SuppressWarnings("unchecked")
      IIvyClass<Tuple> ivyClass = (IIvyClass) tupleType.getCachedIvyClass(type -> new TupleClass(type,
              IvyScriptClassRepository.this, IvyScriptClassRepository.this));
      return ivyClass;
    }

    @Override
    public IIvyClass<Object> visitNull()
    {
      return getNullClass();
    }
  }

  /**
   * Raw-typed so that getCreateVisitor can return it under any type parameter.
   */
  private final IMetaTypeVisitor createVisitor = new CreateVisitor();
  private final RepositoryFinder repositoryFinder = new RepositoryFinder();
  /**
   * Concurrent map, so computeIfAbsent gives a single ArrayClass per primitive component.
   */
  private final Map<Class<?>, ArrayClass<?>> primitiveArrays = new ConcurrentHashMap<>();

  final IvyScriptManager manager;
  private final IIvyScriptClassLoaderHolder classLoaderHolder;
  /**
   * Set by the factory method: GLOBAL, PARENT_FIRST or PROJECT, depending on the kind of
   * repository.
   */
  final ClassForNameSearchStrategy classNameSearchStrategy;
  final ReloadClassStrategy reloadClassStrategy;
  final ThreadLocalStrategy threadLocalStrategy;
  // Will be null if this is the top level repository
  final IvyScriptClassRepository parent;

  /**
   * Constructs a new IvyScriptClassRepository. For internal construction - use static creation methods.
   */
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

    // The registry is named after the class loader holder.
    this.classRegistry = new IvyScriptClassRegistry(classLoaderHolder.getName(), null);

    // Child repositories reuse the parent's SystemClasses instance, so built-in classes are the
    // same objects across the whole tree. Only the root creates them, initialises the null class
    // and registers them in its own registry.
    if (parentRepository != null)
    {
      systemClasses = parentRepository.getSystemClasses();
    }
    else
    {
      systemClasses = new SystemClasses(this);
      systemClasses.initNullClass(this);
      systemClasses.addToClassRegistry(classRegistry);
    }
  }

  /**
   * Creates a new top level repository (without parent).
   *
   * @param manager the manager
   * @param classLoaderHolder the class loader holder containing the class loader for the repository
   * @return repository
   */
  public static IvyScriptClassRepository global(
          IvyScriptManager manager,
          IIvyScriptClassLoaderHolder classLoaderHolder)
  {
    // The root has no parent, searches names globally, never reloads and has no thread-local
    // repository.
    return new IvyScriptClassRepository(
            manager,
            null,
            classLoaderHolder,
            ClassForNameSearchStrategy.GLOBAL,
            ReloadClassStrategy.NO_RELOAD,
            ThreadLocalStrategy.NO_THREAD_LOCAL);
  }

  /**
   * Creates a new repository which is invalidated whenever the class loader changes
   *
   * @param manager the manager
   * @param parentRepository the parent repository
   * @param classLoaderHolder the reloadable classloader
   * @return the repository
   */
  public static IvyScriptClassRepository changeable(
          IvyScriptManager manager,
          IvyScriptClassRepository parentRepository,
          IIvyScriptChangeableClassLoaderHolder classLoaderHolder)
  {
    // Searches the parent first and is invalidated when the holder's class loader changes.
    return new IvyScriptClassRepository(
            manager,
            parentRepository,
            classLoaderHolder,
            ClassForNameSearchStrategy.PARENT_FIRST,
            ReloadClassStrategy.reloadOnClassLoaderChange(classLoaderHolder),
            ThreadLocalStrategy.NO_THREAD_LOCAL);
  }

  /**
   * Creates a project specific repository
   *
   * @param manager the manager
   * @param parentRepository the parent repository
   * @param classLoaderHolder the classloader
   * @return the project specific repository
   */
  public static IvyScriptClassRepository project(
          IvyScriptManager manager,
          IvyScriptClassRepository parentRepository,
          IIvyScriptProjectClassLoaderHolder classLoaderHolder)
  {
    // Combines project name search, reload on class loader change and a thread-local repository,
    // and then takes the classes supplied by the manager's project class providers.
    IvyScriptClassRepository repository = new IvyScriptClassRepository(
            manager,
            parentRepository,
            classLoaderHolder,
            ClassForNameSearchStrategy.PROJECT,
            ReloadClassStrategy.reloadOnClassLoaderChange(classLoaderHolder),
            ThreadLocalStrategy.useThreadLocal());

    // create the project specific Ivy classes
    for (IProjectIvyScriptClassProvider provider : manager.getProjectClassProviders())
    {
      Collection<IProjectSpecificIvyClass<?>> ivyClasses = provider.provideProjectIvyClasses(repository, classLoaderHolder);

      // A provider may return null, and that provider is then skipped.
      if (ivyClasses != null)
      {
        for (IIvyClass<?> ivyClass : ivyClasses)
        {
          repository.classRegistry.addIvyClass(ivyClass);
          // Each provided class name is marked as non-existing in the parent and, through
          // addNonExistingIvyClass, in every ancestor up to the root. The parent is dereferenced
          // here, so a project repository needs a non-null parent whenever a provider returns
          // classes.
          parentRepository.addNonExistingIvyClass(ivyClass.getName());
        }
      }
    }

    return repository;
  }

  SystemClasses getSystemClasses()
  {
    return systemClasses;
  }

  /**
   * Generate or return the IvyClass for a given MetaType.
   *
   * @param metaType the metaType.
   * @return the IvyClass of this metatype.
   */
  @Override
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    // The responsible repository is resolved before the lock is taken. The lookup and any creation
    // then run under the root's lock, so two threads cannot both create the same class.
    IvyScriptClassRepository repository = getRepositoryForMetaType(metaType);

    synchronized (getLock())
    {
      IIvyClass<T> ivyClass = repository.findExistingIvyClassForMetaType(metaType);
      if (ivyClass == null)
      {
        // Creation runs on this repository's visitor. Registration still goes to the responsible
        // repository, because createIvyClassForJavaClass resolves it again.
        ivyClass = metaType.acceptVisitor(getCreateVisitor());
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
    //no hint available
    return getIvyClassForName(className, null);
  }

  /**
   * Return the ivyclass with a specific name. If the class is not available try to load it from the classpath. To do
   * that, we need to know the classloader used to load the ivyclass. If you can, use the getIvyClassForMetaType
   * method.
   *
   * @param className the fully qualified classname of the class to be returned
   * @return the corresponding IvyClass. Null if the class could not be loaded
   */
  IIvyClass<?> getIvyClassForName(String className, String mostOuterClassNameHint)
  {
    synchronized (getLock())
    {
      // The strategy decides which repositories are searched and in what order.
      IIvyClass<?> ivyClass = classNameSearchStrategy.find(this, className);
      if (ivyClass == null)
      {
        // A cached failure returns null without touching the class loader.
        if (classRegistry.isNonExistingIvyClass(className))
        {
          return null;
        }
        try
        {
          // Loads with the class loader chosen by the reload strategy. Re-entering
          // getIvyClassForMetaType while holding the same monitor is allowed, because Java
          // monitors are reentrant.
          MetaType<?> mt = MetaType.forName(className, mostOuterClassNameHint, getActiveClassLoader());

          ivyClass = getIvyClassForMetaType(mt);
        }
        catch (ClassNotFoundException ex)
        {
          // A failed load is recorded only in this repository's registry. Unlike
          // addNonExistingIvyClass, it is not propagated to the parents.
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
    //no hint available
    return hasIvyClass(className, null);
  }

  @Override
  public boolean hasIvyClass(String className, String mostOuterClassNameHint)
  {
    try
    {
      // Any exception during the lookup counts as not found, including the
      // IllegalArgumentException from the responsibility check.
      if (getIvyClassForName(className, mostOuterClassNameHint) != null)
      {
        return true;
      }
    }
    catch (Exception exception)
    {
      //can be ignored
    }
    return false;
  }

  /**
   * Gets the IvyScriptType of a specific object. After this call was made the IvyClass is known to the repository.
   */
  @Override
  public IIvyClass<?> getIvyClassOf(Object object)
  {
    // Derives the meta type from the runtime object, so the class is created and registered on
    // first sight.
    MetaType<Object> mt = MetaType.forObject(object);
    return getIvyClassForMetaType(mt);
  }

  private <T> IMetaTypeVisitor<IIvyClass<T>> getCreateVisitor()
  {
    return createVisitor;
  }

  private <T> IIvyClass<T> findExistingIvyClassForMetaType(MetaType<T> metaType)
  {
    return reloadClassStrategy.findExistingIvyClassFor(this, metaType);
  }

  /**
   * Finds the most deepest repository in hierarchy and responsible one for a type
   *
   * @param type the type
   * @return the found repository for that type
   */
  private IvyScriptClassRepository getRepositoryForMetaType(MetaType<?> type)
  {
    return type.acceptVisitor(repositoryFinder);
  }

  private IvyScriptClassRepository getRepositoryForJavaClass(Class<?> type)
  {
    // The reload strategy decides which repository in the tree owns a Java class.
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
    IvyScriptClassRepository repository = getRepositoryForJavaClass(javaClass);
    IIvyClass<T> ivyClass = null;
    // Every Java class is owned by the repository responsible for it. The class is registered in
    // the responsible repository, and only after the class loader check passes. If the check fails,
    // nothing is registered.
    if (CompositeObject.class.isAssignableFrom(javaClass))
    {
      // Subtypes of CompositeObject get a CompositeObjectClass, and every other class is wrapped
      // as a plain JavaClass.
      ivyClass = new CompositeObjectClass<>(javaClass, repository);
    }
    else
    {
      ivyClass = new JavaClass<>(javaClass, repository);
    }

    repository.checkIsResponsibleForJavaClass(javaClass);
    repository.classRegistry.addIvyClass(ivyClass);
    return ivyClass;
  }

  private void checkIsResponsibleForJavaClass(Class<?> javaClass) throws IllegalStateException
  {
    // Responsibility is decided only by whether the holder recognises the class's own loader.
    ClassLoader classLoader = javaClass.getClassLoader();
    if (this.classLoaderHolder.isMyClassLoader(classLoader))
    {
      return;
    }

    // The message uses toString, so it shows the holder name, followed by the class and its
    // loader.
    throw new IllegalArgumentException("The repository <" + this
            + "> is not responsible for java class <" + javaClass.getName()
            + "> which was loaded with <" + javaClass.getClassLoader()
            + ">");
  }

  @Override
  public Collection<String> getNamesOfLoadedClasses()
  {
    synchronized (getLock())
    {
      // The root returns its registry's names directly. Each child builds a new list with its
      // parent's names first and then its own, and duplicates are not removed.
      if (parent == null)
      {
        return classRegistry.getIvyScriptClassNames();
      }
      ArrayList<String> classNames = new ArrayList<>();
      classNames.addAll(parent.getNamesOfLoadedClasses());
      classNames.addAll(classRegistry.getIvyScriptClassNames());
      return classNames;
    }
  }

  public ClassLoader getActiveClassLoader()
  {
    // The loader comes from the reload strategy, so it can change after the holder's class loader
    // is replaced.
    return reloadClassStrategy.classLoader(this);
  }

  public IIvyScriptClassLoaderHolder getClassLoaderHolder()
  {
    return classLoaderHolder;
  }

  void checkDeprecatedClassLoader()
  {
    reloadClassStrategy.checkDeprecatedClassLoader(this);
  }

  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository()
  {
    // For repositories created with NO_THREAD_LOCAL, the strategy decides the result; only project
    // repositories use a thread-local strategy.
    return threadLocalStrategy.getThreadLocalClassRepository(this);
  }

  @SuppressWarnings("unchecked")
  public <T> T getAdapter(Class<T> adapter)
  {
    // Adapters are looked up through the global adapter manager, with this repository as the
    // adaptable object.
    return (T) IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  public List<IIvyClass<?>> getVisibleSystemClasses()
  {
    // This getter and the type checks below all delegate to the shared SystemClasses, so any
    // repository in a tree answers them exactly as the root does.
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

  /**
   * Adds a new non existing ivy class - could be called by sub repositories
   */
  protected void addNonExistingIvyClass(String name)
  {
    // Propagates to the root. Marking a name in a project repository under a changeable one under
    // the global one records it in all three registries.
    classRegistry.addNonExistingIvyClass(name);

    // add to parent too, till we reach the global repository
    if (parent != null)
    {
      parent.addNonExistingIvyClass(name);
    }
  }

  /**
   * Recurses to the root, so every repository of one tree synchronizes on the same root object.
   */
  @Override
  public Object getLock()
  {
    // inherit lock from parent repository
    return parent != null ? parent.getLock() : this;
  }

  @Override
  public String toString()
  {
    // Shows only the holder's name, which is also the name given to the registry.
    return "IvyScriptClassRepository [" + classLoaderHolder.getName() + "]";
  }

}
