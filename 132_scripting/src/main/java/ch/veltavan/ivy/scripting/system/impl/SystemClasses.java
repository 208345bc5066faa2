/*
 * Builds one set of type descriptors for the script language's built-in value types, all bound to
 * the same class repository, and exposes them through getters and type-test predicates. The
 * constructor creates every descriptor except the null class, which initNullClass creates later.
 * addToClassRegistry then registers all of them, so initNullClass must run first or a null field
 * reaches the registry. A fixed, unmodifiable subset is published as the visible system classes.
 * The predicates mostly compare by identity against these exact instances; only the number and
 * list checks ask for assignability.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.system.ISystemClasses;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.BooleanClass;
import ch.veltavan.ivy.scripting.types.impl.BusinessDurationClass;
import ch.veltavan.ivy.scripting.types.impl.CompositeObjectClass;
import ch.veltavan.ivy.scripting.types.impl.DateAndTimeClass;
import ch.veltavan.ivy.scripting.types.impl.DurationClass;
import ch.veltavan.ivy.scripting.types.impl.IvyBuiltInDataClass;
import ch.veltavan.ivy.scripting.types.impl.IvyPrimitiveDataClass;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.ivy.scripting.types.impl.NullClass;
import ch.veltavan.ivy.scripting.types.impl.NumberClass;
import ch.veltavan.ivy.scripting.types.impl.StringClass;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Raw constructor calls such as new NumberClass(Integer.class, ...) are assigned to generically
 * typed fields, which is why raw-type warnings are suppressed for the whole class.
 */
@SuppressWarnings("rawtypes")
class SystemClasses implements ISystemClasses
{
  /**
   * Each field holds the single descriptor for one built-in type; the identity checks in
   * isIvyBaseType and isIvyStructuredBaseType rely on these instances never being replaced.
   */
  private final BooleanClass booleanClass;
  private final StringClass stringClass;
  /**
   * numberClass wraps java.lang.Number itself and acts as the supertype test in isIvyNumberType
   * and isIvyBaseType; the fields below it each wrap one boxed or big numeric type.
   */
  private final NumberClass<Number> numberClass;
  private final NumberClass<Integer> integerClass;
  private final NumberClass<Long> longClass;
  private final NumberClass<Short> shortClass;
  private final NumberClass<Byte> byteClass;
  private final NumberClass<Float> floatClass;
  private final NumberClass<Double> doubleClass;
  private final NumberClass<BigInteger> bigIntegerClass;
  private final NumberClass<BigDecimal> bigDecimalClass;
  private final IvyPrimitiveDataClass<DateTime> dateTimeClass;
  private final IvyPrimitiveDataClass<Date> dateClass;
  private final IvyPrimitiveDataClass<Time> timeClass;
  private final DurationClass durationClass;
  private final BusinessDurationClass businessDurationClass;
  private final IvyPrimitiveDataClass<Binary> binaryClass;
  private final IvyPrimitiveDataClass<Character> characterClass;
  private final IvyBuiltInDataClass<ch.veltavan.ivy.scripting.objects.Record> recordClass;
  private final IvyBuiltInDataClass<Recordset> recordsetClass;
  private final IvyBuiltInDataClass<Xml> xmlClass;
  private final IvyBuiltInDataClass<Tree> treeClass;
  /**
   * javaObjectClass wraps java.lang.Object; its list class, obtained through getListClass, is both
   * registered and used to decide which types count as structured.
   */
  private final IvyBuiltInDataClass<Object> javaObjectClass;
  private final IIvyClass<CompositeObject> anyCompositeObjectClass;
  /**
   * Not final because it is assigned in initNullClass after construction; it stays null, and
   * getNullClass returns null, until that method runs.
   */
  private NullClass nullClass;
  private final IvyBuiltInDataClass<File> fileClass;
  /**
   * Set once in the constructor and never changed; the unmodifiable wrapper keeps callers of
   * getVisibleSystemClasses from altering it.
   */
  private final List<IIvyClass<?>> visibleSystemClasses;

  /**
   * Every descriptor receives the repository passed here; the order in which items are added to
   * sysClasses is the order callers of getVisibleSystemClasses see.
   */
  SystemClasses(IIvyScriptClassRepository classRepository)
  {
    booleanClass = new BooleanClass(classRepository);
    stringClass = new StringClass(classRepository);
    numberClass = new NumberClass(Number.class, classRepository);
    integerClass = new NumberClass(Integer.class, classRepository);
    longClass = new NumberClass(Long.class, classRepository);
    shortClass = new NumberClass(Short.class, classRepository);
    byteClass = new NumberClass(Byte.class, classRepository);
    floatClass = new NumberClass(Float.class, classRepository);
    doubleClass = new NumberClass(Double.class, classRepository);
    bigIntegerClass = new NumberClass(BigInteger.class, classRepository);
    bigDecimalClass = new NumberClass(BigDecimal.class, classRepository);
    dateTimeClass = new DateAndTimeClass(DateTime.class, classRepository);
    dateClass = new DateAndTimeClass(Date.class, classRepository);
    timeClass = new DateAndTimeClass(Time.class, classRepository);
    durationClass = new DurationClass(classRepository);
    businessDurationClass = new BusinessDurationClass(classRepository);
    binaryClass = new IvyPrimitiveDataClass(Binary.class, classRepository);
    recordClass = new IvyBuiltInDataClass(ch.veltavan.ivy.scripting.objects.Record.class, classRepository);
    recordsetClass = new IvyBuiltInDataClass(Recordset.class, classRepository);
    xmlClass = new IvyBuiltInDataClass(Xml.class, classRepository);
    treeClass = new IvyBuiltInDataClass(Tree.class, classRepository);
    javaObjectClass = new IvyBuiltInDataClass(Object.class, classRepository);
    fileClass = new IvyBuiltInDataClass(File.class, classRepository);
    // The composite object type is wrapped as a plain JavaClass rather than as one of the Ivy data
    // class kinds used for the other fields.
    anyCompositeObjectClass = new JavaClass<CompositeObject>(CompositeObject.class, classRepository);
    characterClass = new IvyPrimitiveDataClass(Character.class, classRepository);
    // Only 13 descriptors are made visible; the specific numeric types, character, business
    // duration, the Object wrapper, the composite class and the null class are left out of this
    // list.
    ArrayList<IIvyClass<?>> sysClasses = new ArrayList<>();
    sysClasses.add(booleanClass);
    sysClasses.add(dateClass);
    sysClasses.add(dateTimeClass);
    sysClasses.add(timeClass);
    sysClasses.add(durationClass);
    sysClasses.add(numberClass);
    sysClasses.add(stringClass);
    sysClasses.add(fileClass);
    sysClasses.add(recordClass);
    sysClasses.add(recordsetClass);
    sysClasses.add(xmlClass);
    sysClasses.add(treeClass);
    sysClasses.add(binaryClass);
    visibleSystemClasses
      = Collections.unmodifiableList(sysClasses);
  }

  /**
   * Kept apart from the constructor; it must be called before addToClassRegistry, otherwise the
   * registry is handed a null nullClass.
   */
  void initNullClass(IIvyScriptClassRepository classRepository)
  {
    nullClass = new NullClass(classRepository);
  }

  /**
   * Registers every descriptor, including those hidden from getVisibleSystemClasses, plus the list
   * class derived from javaObjectClass.
   */
  void addToClassRegistry(IvyScriptClassRegistry classRegistry)
  {
    // The two-argument form passes the matching Java primitive alongside the descriptor; it is
    // used for boolean, int, long, short, byte, float, double and char, while BigInteger and
    // BigDecimal have no primitive and take the single-argument form.
    classRegistry.addIvyClass(booleanClass, boolean.class);
    classRegistry.addIvyClass(stringClass);
    classRegistry.addIvyClass(numberClass);
    classRegistry.addIvyClass(integerClass, int.class);
    classRegistry.addIvyClass(longClass, long.class);
    classRegistry.addIvyClass(shortClass, short.class);
    classRegistry.addIvyClass(byteClass, byte.class);
    classRegistry.addIvyClass(floatClass, float.class);
    classRegistry.addIvyClass(doubleClass, double.class);
    classRegistry.addIvyClass(bigIntegerClass);
    classRegistry.addIvyClass(bigDecimalClass);
    classRegistry.addIvyClass(dateTimeClass);
    classRegistry.addIvyClass(dateClass);
    classRegistry.addIvyClass(timeClass);
    classRegistry.addIvyClass(durationClass);
    classRegistry.addIvyClass(businessDurationClass);
    classRegistry.addIvyClass(binaryClass);
    classRegistry.addIvyClass(recordClass);
    classRegistry.addIvyClass(recordsetClass);
    classRegistry.addIvyClass(xmlClass);
    classRegistry.addIvyClass(treeClass);
    classRegistry.addIvyClass(javaObjectClass);
    classRegistry.addIvyClass(fileClass);
    classRegistry.addIvyClass(anyCompositeObjectClass);
    // nullClass is non-null here only if initNullClass has already run.
    classRegistry.addIvyClass(nullClass);
    classRegistry.addIvyClass(characterClass, char.class);
    classRegistry.addIvyClass(javaObjectClass.getListClass());
  }

  /**
   * Returns the same unmodifiable list on every call; any attempt to modify it throws
   * UnsupportedOperationException.
   */
  @Override
  public List<IIvyClass<?>> getVisibleSystemClasses()
  {
    return visibleSystemClasses;
  }

  @Override
  public BooleanClass getBooleanClass()
  {
    return booleanClass;
  }

  @Override
  public IvyPrimitiveDataClass<Character> getCharacterClass()
  {
    return characterClass;
  }

  @Override
  public IvyBuiltInDataClass<Object> getObjectClass()
  {
    return javaObjectClass;
  }

  @Override
  public NumberClass<Integer> getIntegerClass()
  {
    return integerClass;
  }

  @Override
  public NumberClass<Number> getNumberClass()
  {
    return numberClass;
  }

  @Override
  public IvyBuiltInDataClass<ch.veltavan.ivy.scripting.objects.Record> getRecordClass()
  {
    return recordClass;
  }

  @Override
  public IvyBuiltInDataClass<Recordset> getRecordsetClass()
  {
    return recordsetClass;
  }

  @Override
  public StringClass getStringClass()
  {
    return stringClass;
  }

  @Override
  public IvyPrimitiveDataClass<Date> getDateClass()
  {
    return dateClass;
  }

  @Override
  public IvyPrimitiveDataClass<DateTime> getDateTimeClass()
  {
    return dateTimeClass;
  }

  @Override
  public IvyPrimitiveDataClass<Binary> getBinaryClass()
  {
    return binaryClass;
  }

  @Override
  public DurationClass getDurationClass()
  {
    return durationClass;
  }

  @Override
  public BusinessDurationClass getBusinessDurationClass()
  {
    return businessDurationClass;
  }

  @Override
  public IIvyClass<File> getFileClass()
  {
    return fileClass;
  }

  @Override
  public IvyPrimitiveDataClass<Time> getTimeClass()
  {
    return timeClass;
  }

  @Override
  public IvyBuiltInDataClass<Xml> getXmlClass()
  {
    return xmlClass;
  }

  @Override
  public IvyBuiltInDataClass<Tree> getTreeClass()
  {
    return treeClass;
  }

  @Override
  public IIvyClass<CompositeObject> getAnyCompositeObjectClass()
  {
    return anyCompositeObjectClass;
  }

  /**
   * Returns null until initNullClass has been called.
   */
  @Override
  public IIvyClass<Object> getNullClass()
  {
    return nullClass;
  }

  /**
   * Matches the listed descriptors by reference, so a separately created descriptor for the same
   * type is not accepted. Numbers are tested by assignability to numberClass, and structured types
   * are delegated to isIvyStructuredBaseType. Character, tree, the Object wrapper and the
   * composite object class are not listed, so they return true only if one of those two delegated
   * checks accepts them.
   */
  @Override
  public boolean isIvyBaseType(IIvyClass<?> type)
  {
    if ((type == stringClass) ||
      (type == booleanClass) ||
      (type == dateClass) ||
      (type == timeClass) ||
      (type == dateTimeClass) ||
      (type == durationClass) ||
      (type == businessDurationClass) ||
      (type == xmlClass) ||
      (type == fileClass) ||
      (type == binaryClass) ||
      (numberClass.isAssigneableFrom(type, false)) ||
      (isIvyStructuredBaseType(type)))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isIvyNumberType(IIvyClass<?> type)
  {
    // Any class assignable to Number counts as a number type.
    return numberClass.isAssigneableFrom(type, false);
  }

  /**
   * Record and recordset match by reference. Anything that the list class derived from
   * javaObjectClass reports as assignable also counts, using the same false flag as the number
   * checks.
   */
  @Override
  public boolean isIvyStructuredBaseType(IIvyClass<?> type)
  {
    if ((type == recordClass) ||
      (type == recordsetClass) ||
      (javaObjectClass.getListClass().isAssigneableFrom(type, false)))
    {
      return true;
    }
    return false;
  }

  /**
   * Decided by the descriptor's runtime type alone, not by comparison with any field; a null
   * argument yields false, as instanceof does.
   */
  @Override
  public boolean isCompositeObjectClass(IIvyClass<?> ivyClass)
  {
    return ivyClass instanceof CompositeObjectClass;
  }

}
