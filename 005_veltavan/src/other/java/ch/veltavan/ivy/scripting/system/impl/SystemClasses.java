/*
 * Builds one set of built-in script classes for a class repository and hands them out through
 * getters, registration into class registries, and type tests. The constructor creates the number,
 * string, boolean, character and Object classes from JDK types. It builds the date, time,
 * duration, binary, record, recordset, xml, tree, file and composite object classes from the
 * IvySysClasses singleton. The null class is created separately by initNullClass.
 * addToClassRegistry puts these same instances into any registry it is given, so several
 * registries share them. The classification methods compare by identity against these instances.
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
import ch.veltavan.ivy.scripting.system.IvySysClasses;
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

class SystemClasses implements ISystemClasses
{
  /**
   * Number classes for the JDK wrapper and big number types; int, long, short, byte, float and
   * double are registered along with their primitive types.
   */
  private final BooleanClass booleanClass;
  private final StringClass stringClass;
  private final NumberClass<Number> numberClass;
  private final NumberClass<Integer> integerClass;
  private final NumberClass<Long> longClass;
  private final NumberClass<Short> shortClass;
  private final NumberClass<Byte> byteClass;
  private final NumberClass<Float> floatClass;
  private final NumberClass<Double> doubleClass;
  private final NumberClass<BigInteger> bigIntegerClass;
  private final NumberClass<BigDecimal> bigDecimalClass;
  /**
   * Declared as primitive data classes but built as DateAndTimeClass instances.
   */
  private final IvyPrimitiveDataClass<DateTime> dateTimeClass;
  private final IvyPrimitiveDataClass<Date> dateClass;
  private final IvyPrimitiveDataClass<Time> timeClass;
  private final DurationClass durationClass;
  private final BusinessDurationClass businessDurationClass;
  private final IvyPrimitiveDataClass<Binary> binaryClass;
  /**
   * Registered with char.class but left out of the visible list and of isIvyBaseType's identity
   * checks.
   */
  private final IvyPrimitiveDataClass<Character> characterClass;
  private final IvyBuiltInDataClass<ch.veltavan.ivy.scripting.objects.Record> recordClass;
  private final IvyBuiltInDataClass<Recordset> recordsetClass;
  private final IvyBuiltInDataClass<Xml> xmlClass;
  private final IvyBuiltInDataClass<Tree> treeClass;
  /**
   * Class for Object; its list class is registered and is used to recognise structured list types.
   */
  private final IvyBuiltInDataClass<Object> javaObjectClass;
  private final IIvyClass<CompositeObject> anyCompositeObjectClass;
  /**
   * Not final: it stays null until initNullClass runs, so getNullClass and addToClassRegistry see
   * whatever value it has at that time.
   */
  private NullClass nullClass;
  private final IvyBuiltInDataClass<File> fileClass;
  /**
   * Unmodifiable list of 13 classes. The number subtypes, character, business duration, Object,
   * composite object and null classes are registered but not listed here.
   */
  private final List<IIvyClass<?>> visibleSystemClasses;

  SystemClasses(IIvyScriptClassRepository classRepository)
  {
    javaObjectClass = new IvyBuiltInDataClass<>(Object.class, classRepository);
    booleanClass = new BooleanClass(classRepository);
    stringClass = new StringClass(classRepository);
    numberClass = new NumberClass<>(Number.class, classRepository);
    integerClass = new NumberClass<>(Integer.class, classRepository);
    longClass = new NumberClass<>(Long.class, classRepository);
    shortClass = new NumberClass<>(Short.class, classRepository);
    byteClass = new NumberClass<>(Byte.class, classRepository);
    floatClass = new NumberClass<>(Float.class, classRepository);
    doubleClass = new NumberClass<>(Double.class, classRepository);
    characterClass = new IvyPrimitiveDataClass<>(Character.class, classRepository);
    bigIntegerClass = new NumberClass<>(BigInteger.class, classRepository);
    bigDecimalClass = new NumberClass<>(BigDecimal.class, classRepository);

    // Script-specific Java types come from the shared IvySysClasses instance rather than from
    // class literals.
    IvySysClasses ivySysClasses = IvySysClasses.instance();
    dateTimeClass = new DateAndTimeClass<>(ivySysClasses.dateTimeClass, classRepository);
    dateClass = new DateAndTimeClass<>(ivySysClasses.dateClass, classRepository);
    timeClass = new DateAndTimeClass<>(ivySysClasses.timeClass, classRepository);
    durationClass = new DurationClass(ivySysClasses.durationClass, classRepository);
    businessDurationClass = new BusinessDurationClass(ivySysClasses.businessDurationClass, classRepository);
    binaryClass = new IvyPrimitiveDataClass<>(ivySysClasses.binaryClass, classRepository);
    recordClass = new IvyBuiltInDataClass<>(ivySysClasses.recordClass, classRepository);
    recordsetClass = new IvyBuiltInDataClass<>(ivySysClasses.recordsetClass, classRepository);
    xmlClass = new IvyBuiltInDataClass<>(ivySysClasses.xmlClass, classRepository);
    treeClass = new IvyBuiltInDataClass<>(ivySysClasses.treeClass, classRepository);
    fileClass = new IvyBuiltInDataClass<>(ivySysClasses.fileClass, classRepository);
    // Composite objects get a plain JavaClass exposed only as IIvyClass, unlike the built-in data
    // classes.
    anyCompositeObjectClass = new JavaClass<CompositeObject>(ivySysClasses.compositeObjectClass, classRepository);
    
    // The order added here is the order callers of getVisibleSystemClasses see.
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
    visibleSystemClasses = Collections.unmodifiableList(sysClasses);
  }

  void initNullClass(IIvyScriptClassRepository classRepository)
  {
    // Kept outside the constructor and bound to the repository passed here, which can differ from
    // the one used for the other classes.
    nullClass = new NullClass(classRepository);
  }

  void addToClassRegistry(IvyScriptClassRegistry classRegistry)
  {
    // The two-argument form also passes the matching primitive type; only boolean, int, long,
    // short, byte, float, double and char get one.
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
    classRegistry.addIvyClass(nullClass);
    classRegistry.addIvyClass(characterClass, char.class);
    
    // The list class of Object is registered as an entry of its own after the element classes.
    classRegistry.addIvyClass(javaObjectClass.getListClass());
    
  }

  @Override
  public List<IIvyClass<?>> getVisibleSystemClasses()
  {
    // The same unmodifiable list instance is returned on every call.
    return this.visibleSystemClasses;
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

  @Override
  public IIvyClass<Object> getNullClass()
  {
    // Null until initNullClass has run.
    return nullClass;
  }

  @Override
  public boolean isIvyBaseType(IIvyClass<?> type)
  {
    // Identity checks against this instance's classes, so an equivalent class built by another
    // SystemClasses does not match. Number and structured types are delegated, so whatever
    // numberClass accepts as assignable, and record, recordset or list types, also count as base
    // types.
    if ((type == stringClass) || (type == booleanClass) || (type == dateClass) || (type == timeClass)
            || (type == dateTimeClass) || (type == durationClass) || (type == businessDurationClass) || (type == xmlClass) || (type == fileClass)
            || (type == binaryClass) || (isIvyNumberType(type)) || (isIvyStructuredBaseType(type)))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isIvyNumberType(IIvyClass<?> type)
  {
    // Delegates to the Number class's assignability check with its second argument false.
    return numberClass.isAssigneableFrom(type, false);
  }
  
  @Override
  public boolean isIvyStructuredBaseType(IIvyClass<?> type)
  {
    // Record and recordset match by identity, and list types match through assignability to the
    // Object list class.
    if ((type == recordClass) || (type == recordsetClass) || javaObjectClass.getListClass().isAssigneableFrom(type, false))
    {
      return true;
    }
    return false;
  }


  @Override
  public boolean isCompositeObjectClass(IIvyClass<?> ivyClass)
  {
    // Tests only the runtime class of the argument, not whether it is registered or identical to
    // anyCompositeObjectClass.
    return ivyClass instanceof CompositeObjectClass;
  }
  
}
