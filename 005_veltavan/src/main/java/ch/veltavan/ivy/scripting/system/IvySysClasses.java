/*
 * Holds the Class objects of twelve script object types and builds date, time and duration values
 * from literals. A static instance starts out bound to the classes this code was compiled against.
 * setup swaps in an instance whose classes are resolved by name through a given loader, and reset
 * restores the compiled classes; both also reconfigure MetaType.MetaTypeList. The parse methods
 * call a constructor directly when the held class is the compiled one, and otherwise fall back to
 * reflection on the loaded class.
 */
package ch.veltavan.ivy.scripting.system;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Function;

/**
 * Holds the ivy script object classes, optionally loaded by a given class loader.
 */
public class IvySysClasses
{
  /**
   * Each field is either X.class itself or the class of the same name resolved through the setup
   * loader, so it may be a different Class object than X.class even though its generic type says
   * X.
   */
  public final Class<Time> timeClass;
  public final Class<Date> dateClass;
  public final Class<DateTime> dateTimeClass;
  public final Class<Duration> durationClass;
  public final Class<BusinessDuration> businessDurationClass;
  public final Class<Binary> binaryClass;
  public final Class<ch.veltavan.ivy.scripting.objects.Record> recordClass;
  public final Class<Recordset> recordsetClass;
  public final Class<CompositeObject> compositeObjectClass;
  public final Class<File> fileClass;
  public final Class<Tree> treeClass;
  public final Class<Xml> xmlClass;

  /**
   * Replaced as a whole by setup and reset, so a caller that kept an earlier instance() keeps the
   * old class set.
   */
  private static IvySysClasses instance = new IvySysClasses();

  public static IvySysClasses instance()
  {
    return instance;
  }

  /**
   * All twelve classes are loaded before anything is assigned. If one is missing, the constructor
   * throws, instance keeps its previous value and MetaTypeList is left untouched.
   */
  public static void setup(ClassLoader loader)
  {
    instance = new IvySysClasses(loader);
    MetaType.MetaTypeList.setup(loader);
  }

  public static void reset()
  {
    instance = new IvySysClasses();
    MetaType.MetaTypeList.reset();
  }

  private IvySysClasses()
  {
    timeClass = Time.class; 
    dateClass = Date.class;
    dateTimeClass = DateTime.class;
    durationClass = Duration.class;
    businessDurationClass = BusinessDuration.class;
    binaryClass = Binary.class;
    recordClass = ch.veltavan.ivy.scripting.objects.Record.class;
    recordsetClass = Recordset.class;
    compositeObjectClass = CompositeObject.class;
    fileClass = File.class;
    treeClass = Tree.class;
    xmlClass = Xml.class;
  }

  private IvySysClasses(ClassLoader loader)
  {
    timeClass = load(Time.class, loader);
    dateClass = load(Date.class, loader);
    dateTimeClass = load(DateTime.class, loader);
    durationClass = load(Duration.class, loader);
    businessDurationClass = load(BusinessDuration.class, loader);
    binaryClass = load(Binary.class, loader);
    recordClass = load(ch.veltavan.ivy.scripting.objects.Record.class, loader);
    recordsetClass = load(Recordset.class, loader);
    compositeObjectClass = load(CompositeObject.class, loader);
    fileClass = load(File.class, loader);
    treeClass = load(Tree.class, loader);
    xmlClass = load(Xml.class, loader);
  }
  
  /**
   * Resolves the class by its binary name with initialize set to false, so static initializers do
   * not run here. The unchecked cast lets a class from another loader be stored under the compiled
   * generic type, and ClassNotFoundException is rethrown unchecked.
   */
  private static <T> Class<T> load(Class<T> clazz, ClassLoader loader)
  {
    try
    {
      return (Class<T>) Class.forName(clazz.getName(), false, loader);
    }
    catch (ClassNotFoundException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  
  /**
   * Returns Object, not Duration, because the value may be an instance of a class from the setup
   * loader.
   */
  public Object parseDuration(String literal)
  {
    return parse(durationClass, Duration.class, Duration::new, literal);
  }
  
  public Object parseDateTime(String literal)
  {
    return parse(dateTimeClass, DateTime.class, DateTime::new, literal);
  }

  public Object parseTime(String literal)
  {
    return parse(timeClass, Time.class, Time::new, literal);
  }
    
  public Object parseDate(String literal)
  {
    return parse(dateClass, Date.class, Date::new, literal);
  }
  
  private static <T> Object parse(Class<T> type, Class<T> orgType, Function<String, Object> constructor, String literal)
  {
    // Identity comparison: when the held class is the compiled one, the constructor reference is
    // used. Otherwise Duration::new and the like would build an instance of the wrong class, so
    // reflection on the loaded class is used instead.
    if (type == orgType)
    {
      return constructor.apply(literal);
    }
    return parse(type, literal);
  }
  
  private static Object parse(Class<?> type, String literal)
  {
    try
    {
      // getConstructor finds only a public constructor taking exactly one String; any reflective
      // failure goes through handleException.
      var constructor = type.getConstructor(String.class);
      return constructor.newInstance(literal);
    }
    catch (InstantiationException 
        | IllegalAccessException 
        | IllegalArgumentException
        | InvocationTargetException
        | NoSuchMethodException ex)
    {
      throw handleException(ex);
    }
  }
  
  /**
   * Returns an InvocationTargetException's cause unchanged when that cause is a RuntimeException,
   * so a parse error from the String constructor reaches the caller as it would on the direct
   * path. Checked causes, Errors and the other reflective failures are wrapped in a new
   * RuntimeException.
   */
  private static RuntimeException handleException(Exception ex)
  {
    Throwable targetException;
    if (ex instanceof InvocationTargetException
        && (targetException = ((InvocationTargetException) ex).getTargetException()) instanceof RuntimeException)
    {
      RuntimeException rex = (RuntimeException) targetException;
      return rex;
    }
    return new RuntimeException(ex);
  }
  
}
