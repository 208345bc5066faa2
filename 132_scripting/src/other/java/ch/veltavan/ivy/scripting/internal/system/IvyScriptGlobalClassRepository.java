/*
 * Builds the built-in script types (boolean, string, the numeric family, date/time, durations,
 * binary, character, record, recordset, xml, tree, file, Java object, composite and null) and
 * registers them in the inherited class registry during construction. Lookups by name or meta type
 * read only that registry, while Java classes not found elsewhere are offered to the registered
 * class providers in the order they were added. A Java class loaded by a non-global loader is
 * routed to the repository the script manager keeps for that loader's holder, and the
 * responsibility check rejects such classes outright. The operations that invalidate, remove or
 * listen are asserted never to be called here. The repository is its own lock and its own
 * thread-local repository.
 */
package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.internal.IvyScriptManager;
import ch.veltavan.ivy.scripting.internal.types.BooleanClass;
import ch.veltavan.ivy.scripting.internal.types.BusinessDurationClass;
import ch.veltavan.ivy.scripting.internal.types.DateAndTimeClass;
import ch.veltavan.ivy.scripting.internal.types.DurationClass;
import ch.veltavan.ivy.scripting.internal.types.IvyBuiltInDataClass;
import ch.veltavan.ivy.scripting.internal.types.IvyPrimitiveDataClass;
import ch.veltavan.ivy.scripting.internal.types.NullClass;
import ch.veltavan.ivy.scripting.internal.types.NumberClass;
import ch.veltavan.ivy.scripting.internal.types.StringClass;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassListener;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.ivy.server.IvyWebAppClassLoaderProvider;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Class storage for global ivy classes
 * </p>
 *
 */
public class IvyScriptGlobalClassRepository extends AbstractIvyScriptClassRepository
{
  /**
   * Providers are consulted in insertion order, so the earliest added provider that answers for a
   * Java class decides which ivy class is returned.
   */
  private List<IIvyScriptClassProvider> classProviders =
          new ArrayList<IIvyScriptClassProvider>();

  /**
   * Each built-in type field is created once in the constructor with this repository as owner;
   * isIvyBaseType compares against these exact instances by identity.
   */
  public final BooleanClass booleanClass;
  public final StringClass stringClass;
  public final NumberClass<Number> numberClass;
  public final NumberClass<Integer> integerClass;
  public final NumberClass<Long> longClass;
  public final NumberClass<Short> shortClass;
  public final NumberClass<Byte> byteClass;
  public final NumberClass<Float> floatClass;
  public final NumberClass<Double> doubleClass;
  public final NumberClass<BigInteger> bigIntegerClass;
  public final NumberClass<BigDecimal> bigDecimalClass;
  /**
   * Declared as IvyPrimitiveDataClass but filled with a DateAndTimeClass, as are the date and time
   * fields below.
   */
  public final IvyPrimitiveDataClass<DateTime> dateTimeClass;
  public final IvyPrimitiveDataClass<Date> dateClass;
  public final IvyPrimitiveDataClass<Time> timeClass;
  public final DurationClass durationClass;
  public final BusinessDurationClass businessDurationClass;
  public final IvyPrimitiveDataClass<Binary> binaryClass;
  public final IvyPrimitiveDataClass<Character> characterClass;
  public final IvyBuiltInDataClass<Record> recordClass;
  public final IvyBuiltInDataClass<Recordset> recordsetClass;
  public final IvyBuiltInDataClass<Xml> xmlClass;
  public final IvyBuiltInDataClass<Tree> treeClass;
  public final IvyBuiltInDataClass<Object> javaObjectClass;
  public final IIvyClass<CompositeObject> anyCompositeObjectClass;
  public final NullClass nullClass;
  public final IvyBuiltInDataClass<File> fileClass;
  /**
   * An unmodifiable subset of the built-in types; integer, long, short, byte, float, double, the
   * big number types, business duration, character, Java object, composite and null are not part
   * of it.
   */
  private final List<IIvyClass<?>> visibleSystemClasses;
  /**
   * Used to find class loader holders and the per-holder repositories when deciding which
   * repository owns a Java class.
   */
  private IvyScriptManager fIvyScriptManager;
  /**
   * Asked for the class loader on every getClassLoader call rather than once at construction.
   */
  private final IvyWebAppClassLoaderProvider webappClassLoaderProvider;

  public IvyScriptGlobalClassRepository(IvyWebAppClassLoaderProvider webappClassLoaderProvider, IvyScriptManager ivyScriptManager)
  {
    this.webappClassLoaderProvider = webappClassLoaderProvider;
    fIvyScriptManager = ivyScriptManager;
    this.booleanClass = new BooleanClass(this);
    this.stringClass = new StringClass(this);
    this.numberClass = new NumberClass<Number>(Number.class, this);
    this.integerClass = new NumberClass<Integer>(Integer.class, this);
    this.longClass = new NumberClass<Long>(Long.class, this);
    this.shortClass = new NumberClass<Short>(Short.class, this);
    this.byteClass = new NumberClass<Byte>(Byte.class, this);
    this.floatClass = new NumberClass<Float>(Float.class, this);
    this.doubleClass = new NumberClass<Double>(Double.class, this);
    this.bigIntegerClass = new NumberClass<BigInteger>(BigInteger.class, this);
    this.bigDecimalClass = new NumberClass<BigDecimal>(BigDecimal.class, this);
    this.dateTimeClass = new DateAndTimeClass<DateTime>(DateTime.class, this);
    this.dateClass = new DateAndTimeClass<Date>(Date.class, this);
    this.timeClass = new DateAndTimeClass<Time>(Time.class, this);
    this.durationClass = new DurationClass(this);
    this.businessDurationClass = new BusinessDurationClass(this);
    this.binaryClass = new IvyPrimitiveDataClass<Binary>(Binary.class, this);
    this.recordClass = new IvyBuiltInDataClass<Record>(Record.class, this);
    this.recordsetClass = new IvyBuiltInDataClass<Recordset>(Recordset.class, this);
    this.xmlClass = new IvyBuiltInDataClass<Xml>(Xml.class, this);
    this.treeClass = new IvyBuiltInDataClass<Tree>(Tree.class, this);
    this.javaObjectClass = new IvyBuiltInDataClass<Object>(Object.class, this);
    this.fileClass = new IvyBuiltInDataClass<File>(File.class, this);
    this.anyCompositeObjectClass = new JavaClass<CompositeObject>(CompositeObject.class, this);
    this.nullClass = new NullClass(this);
    this.characterClass = new IvyPrimitiveDataClass<Character>(Character.class, this);

    // Runs only after every type field is assigned, because registration reads those fields and
    // would otherwise register null values.
    this.addWellKnownIvyClasses(classRegistry);

    // The insertion order here is the order callers see from getVisibleSystemClasses, starting
    // with boolean, date, date time and time.
    ArrayList<IIvyClass<?>> sysClasses = new ArrayList<IIvyClass<?>>();

    sysClasses.add(this.booleanClass);
    sysClasses.add(this.dateClass);
    sysClasses.add(this.dateTimeClass);
    sysClasses.add(this.timeClass);
    sysClasses.add(this.durationClass);
    sysClasses.add(this.numberClass);
    sysClasses.add(this.stringClass);
    sysClasses.add(this.fileClass);
    sysClasses.add(this.recordClass);
    sysClasses.add(this.recordsetClass);
    sysClasses.add(this.xmlClass);
    sysClasses.add(this.treeClass);
    sysClasses.add(this.binaryClass);

    // Wrapped so that callers of getVisibleSystemClasses cannot add or remove entries.
    visibleSystemClasses = Collections.unmodifiableList(sysClasses);
  }

  /**
   * Registers every built-in type in the given registry; where a Java primitive class is passed as
   * the second argument (boolean, int, long, short, byte, float, double, char) that type is also
   * registered under it. The list class of the Java object type is registered last.
   */
  void addWellKnownIvyClasses(IvyScriptClassRegistry clazzRegistry)
  {
    clazzRegistry.addIvyClass(this.booleanClass, boolean.class);
    clazzRegistry.addIvyClass(this.stringClass);
    clazzRegistry.addIvyClass(this.numberClass);
    clazzRegistry.addIvyClass(this.integerClass, int.class);
    clazzRegistry.addIvyClass(this.longClass, long.class);
    clazzRegistry.addIvyClass(this.shortClass, short.class);
    clazzRegistry.addIvyClass(this.byteClass, byte.class);
    clazzRegistry.addIvyClass(this.floatClass, float.class);
    clazzRegistry.addIvyClass(this.doubleClass, double.class);
    clazzRegistry.addIvyClass(this.bigIntegerClass);
    clazzRegistry.addIvyClass(this.bigDecimalClass);
    clazzRegistry.addIvyClass(this.dateTimeClass);
    clazzRegistry.addIvyClass(this.dateClass);
    clazzRegistry.addIvyClass(this.timeClass);
    clazzRegistry.addIvyClass(this.durationClass);
    clazzRegistry.addIvyClass(this.businessDurationClass);
    clazzRegistry.addIvyClass(this.binaryClass);
    clazzRegistry.addIvyClass(this.recordClass);
    clazzRegistry.addIvyClass(this.recordsetClass);
    clazzRegistry.addIvyClass(this.xmlClass);
    clazzRegistry.addIvyClass(this.treeClass);
    clazzRegistry.addIvyClass(this.javaObjectClass);
    clazzRegistry.addIvyClass(this.fileClass);
    clazzRegistry.addIvyClass(this.anyCompositeObjectClass);
    clazzRegistry.addIvyClass(this.nullClass);
    clazzRegistry.addIvyClass(this.characterClass, char.class);

    // generic list class of java objects
    clazzRegistry.addIvyClass(this.javaObjectClass.getListClass());
  }

  /**
   * Callers that need to coordinate with this repository synchronize on the repository instance
   * itself.
   */
  @Override
  public Object getLock()
  {
    return this;
  }

  /**
   * Returns the same unmodifiable list on every call, built once in the constructor.
   */
  @Override
  public List<IIvyClass<?>> getVisibleSystemClasses()
  {
    return visibleSystemClasses;
  }

  @Override
  public BooleanClass getBooleanClass()
  {
    return this.booleanClass;
  }

  @Override
  public IvyPrimitiveDataClass<Character> getCharacterClass()
  {
    return this.characterClass;
  }

  /**
   * The Java object type is the one registered for java.lang.Object and whose list class is used
   * for structured base types.
   */
  @Override
  public IvyBuiltInDataClass<Object> getObjectClass()
  {
    return this.javaObjectClass;
  }

  @Override
  public NumberClass<Integer> getIntegerClass()
  {
    return this.integerClass;
  }

  @Override
  public NumberClass<Number> getNumberClass()
  {
    return this.numberClass;
  }

  @Override
  public IvyBuiltInDataClass<Record> getRecordClass()
  {
    return this.recordClass;
  }

  @Override
  public IvyBuiltInDataClass<Recordset> getRecordsetClass()
  {
    return this.recordsetClass;
  }

  @Override
  public StringClass getStringClass()
  {
    return this.stringClass;
  }

  @Override
  public IvyPrimitiveDataClass<Date> getDateClass()
  {
    return this.dateClass;
  }

  @Override
  public IvyPrimitiveDataClass<DateTime> getDateTimeClass()
  {
    return this.dateTimeClass;
  }

  @Override
  public IvyPrimitiveDataClass<Binary> getBinaryClass()
  {
    return this.binaryClass;
  }

  @Override
  public DurationClass getDurationClass()
  {
    return this.durationClass;
  }

  @Override
  public BusinessDurationClass getBusinessDurationClass()
  {
    return this.businessDurationClass;
  }

  @Override
  public IIvyClass<File> getFileClass()
  {
    return this.fileClass;
  }

  @Override
  public IvyPrimitiveDataClass<Time> getTimeClass()
  {
    return this.timeClass;
  }

  @Override
  public IvyBuiltInDataClass<Xml> getXmlClass()
  {
    return this.xmlClass;
  }

  @Override
  public IvyBuiltInDataClass<Tree> getTreeClass()
  {
    return this.treeClass;
  }

  @Override
  public IIvyClass<CompositeObject> getAnyCompositeObjectClass()
  {
    return this.anyCompositeObjectClass;
  }

  /**
   * Returns the NullClass instance typed as a class of Object.
   */
  @Override
  public IIvyClass<Object> getNullClass()
  {
    return this.nullClass;
  }

  /**
   * adds a class provider to the global repository
   */
  public void addClassProvider(IIvyScriptClassProvider classProvider)
  {
    // These checks run only with assertions enabled; without them a null or an already present
    // provider is appended as well, and a duplicate would simply be consulted twice.
    assert classProvider != null : "Parameter classProvider must not be null";
    assert !this.classProviders.contains(classProvider) : "Parameter classProvider must not be contained in field classProviders";

    this.classProviders.add(classProvider);
  }

  public void removeClassProvider(IIvyScriptClassProvider classProvider)
  {
    assert classProvider != null : "Parameter classProvider must not be null";
    assert this.classProviders.contains(classProvider) : "Parameter classProvider must be contained in field classProviders";

    // List.remove drops only the first matching entry.
    this.classProviders.remove(classProvider);
  }

  /**
   * Passes this repository as the one the providers should build their ivy classes for.
   */
  @Override
  protected <T> IIvyClass<T> getIvyJavaClassFromClassProviders(Class<T> javaClass)
  {
    return getIvyJavaClassFromClassProviders(javaClass, this);
  }
  
  <T> IIvyClass<T> getIvyJavaClassFromClassProviders(Class<T> javaClass, IIvyScriptClassRepository repository)
  {
    // Returns the first non-null answer; if the provider list is empty or no provider knows the
    // class, the result is null.
    for (IIvyScriptClassProvider provider : this.classProviders)
    {
      IIvyClass<T> ivyClass = provider.getIvyClassForJavaClass(javaClass, repository);
      if (ivyClass != null)
      {
        return ivyClass;
      }
    }
    return null;
  }

  /**
   * Is the given type a base type like Date or String
   * 
   * @param type
   * @return true if the type is a base type
   */
  @Override
  public boolean isIvyBaseType(IIvyClass<?> type)
  {
    // Every listed built-in type is compared by identity, so only these exact instances qualify;
    // numeric types are accepted through numberClass.isAssigneableFrom with false as second
    // argument, and record, recordset and list types through isIvyStructuredBaseType. The Java
    // object, composite, null and character types match none of these and yield false.
    if (type == this.stringClass || type == this.booleanClass || type == this.dateClass || type == this.timeClass
            || type == this.dateTimeClass || type == this.durationClass || type == this.businessDurationClass
            || type == this.xmlClass || type == this.fileClass || type == this.binaryClass
            || this.numberClass.isAssigneableFrom(type, false) || isIvyStructuredBaseType(type))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isIvyStructuredBaseType(IIvyClass<?> type)
  {
    // Record and recordset match by identity; any other type counts as structured only if the list
    // class of the Java object type reports it as assignable.
    if (type == this.recordClass || type == this.recordsetClass
            || this.javaObjectClass.getListClass().isAssigneableFrom(type, false))
    {
      return true;
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    return "IvyScriptClassRepository [global]";
  }

  /**
   * Resolved through the web app class loader provider each time it is called.
   */
  @Override
  protected ClassLoader getClassLoader()
  {
    return this.webappClassLoaderProvider.get();
  }

  /**
   * Decides which repository owns a Java class: with no class loader holder yet, or when the class
   * came from the global loader, this repository answers for it.
   */
  @Override
  protected AbstractIvyScriptClassRepository getRepositoryForJavaClass(Class<?> javaClass)
  {
    IIvyScriptClassLoaderHolder classLoaderHolder = fIvyScriptManager.getAnyClassLoaderHolder();
    if (classLoaderHolder == null)
    {
      return this;
    }

    ClassLoader classLoader = javaClass.getClassLoader();
    if (classLoaderHolder.isGlobalClassLoader(classLoader))
    {
      return this;
    }
    // A non-global loader is mapped to its own holder, and that holder to the repository the
    // script manager keeps for it.
    classLoaderHolder = classLoaderHolder.getClassLoaderHolderFor(classLoader);
    assert classLoaderHolder != null : "There must be a class loader holder for class loader " + classLoader;

    IIvyScriptClassRepository classRepository = fIvyScriptManager.getIvyClassRepositoryFor(classLoaderHolder);
    assert classRepository != null : "There must be a class repository for class loader holder " + classLoaderHolder;

    // The cast requires every repository returned by the script manager to extend
    // AbstractIvyScriptClassRepository; any other implementation would raise a ClassCastException
    // here.
    return (AbstractIvyScriptClassRepository)classRepository;
  }

  /**
   * With assertions disabled this method, like the other asserting overrides below, returns
   * without doing anything.
   */
  @Override
  protected void invalidateIvyClass(IIvyClass<?> cls)
  {
    assert false : "This method should not be called on the global class repository";
  }

  /**
   * Looks only in the registry filled by addWellKnownIvyClasses and addIvyClass; a name not
   * registered there yields whatever the registry returns for unknown names.
   */
  @Override
  protected IIvyClass<?> findExistingIvyClassForName(String className)
  {
    return classRegistry.getIvyClassForName(className);
  }

  /**
   * Same registry-only lookup, keyed by meta type instead of name.
   */
  @Override
  protected <T> IIvyClass<T> findExistingIvyClassForMetaType(MetaType<T> meta)
  {
    return classRegistry.getIvyClassForMetaType(meta);
  }

  @Override
  public void invalidateAllIvyClasses()
  {
    assert false : "This method should not be called on the global class repository";
  }

  @Override
  public void invalidateIvyClass(String className)
  {
    assert false : "This method should not be called on the global class repository";
  }

  @Override
  public void removeIvyClassWithName(String className)
  {
    assert false : "This method should not be called on the global class repository";
  }

  @Override
  public void addIvyScriptClassListener(IIvyScriptClassListener listener)
  {
    assert false : "This method should not be caled on the global class repository";
  }

  @Override
  public void removeIvyScriptClassListener(IIvyScriptClassListener listener)
  {
    assert false : "This method should not be caled on the global class repository";
  }

  /**
   * Makes the same decision as getRepositoryForJavaClass, but instead of routing a class from a
   * non-global loader elsewhere it throws IllegalArgumentException naming the class and its
   * loader; the two methods have to stay in step.
   */
  @Override
  protected void checkIsResponsibleForJavaClass(Class<?> javaClass)
  {
    IIvyScriptClassLoaderHolder classLoaderHolder = fIvyScriptManager.getAnyClassLoaderHolder();
    if (classLoaderHolder == null)
    {
      return;
    }

    ClassLoader classLoader = javaClass.getClassLoader();
    if (classLoaderHolder.isGlobalClassLoader(classLoader))
    {
      return;
    }

    throw new IllegalArgumentException("The repository <" + this + "> is not responsible for java class <" + javaClass.getName() + "> which was loaded with <" + javaClass.getClassLoader() + ">");
  }

  /**
   * Returns this repository for every thread.
   */
  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository()
  {
    return this;
  }

  /**
   * Adds straight to the registry with no check for an existing entry of the same class.
   */
  public void addIvyClass(IIvyClass<?> ivyClass)
  {
    classRegistry.addIvyClass(ivyClass);
  }

}
