/*
 * Builds the built-in IvyScript methods and operators shared across script types: hash code,
 * string and format output, equality, initialization checks, and conversions to Boolean, Number,
 * Date, DateTime, Time, Duration and bean types. Each public factory takes the class repository
 * and looks up the script classes it needs for return and argument types. It then hands a name,
 * help text and a (target, args) lambda to the IvyBuiltInMethod builder. The conversion helpers
 * share one pattern: return the target unchanged when it already has the wanted type, convert
 * numbers directly, otherwise parse target.toString(), and fall back to the matching
 * IvyDefaultValues constant on null or unparsable input.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyMath;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyBeanUtil;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * This util class contains standard implementations of classmethods.
 * </p>
 */
public class StandardMethods
{
  /**
   * Help texts are built once when the class loads, and each public factory below attaches one as
   * the method description; the hidden equality and initialization methods get none.
   */
  private static final String HASHCODE_HELP_TEXT = new HelpTextBuilder(
          "Calculates a hash code for this object.")
          .addReturns("hash code value").getHelpText();

  private static final String TO_STRING_HELP_TEXT = new HelpTextBuilder(
          "Returns a string representation of the object. In general, the <code>toString</code> "
                  + "method returns a string that \"textually represents\" this object. "
                  + "The result should be a concise but informative representation "
                  + "that is easy for a person to read.")
          .addReturns("String representation of this object").getHelpText();

  private static final String TO_BOOLEAN_HELP_TEXT = new HelpTextBuilder(
          "Converts this object to a Boolean value.<br>E.g.: <br>"+
          "<pre>(1).toBoolean() -> true<br>"+
          "(123).toBoolean() -> true<br>"+
          "(0).toBoolean() -> false<br>"+
          "\"true\".toBoolean() -> true<br>"+
          "\"false\".toBoolean() -> false<br>"+
          "\"on\".toBoolean() -> true<br>"+
          "\"ON\".toBoolean() -> true<br>"+
          "\"off\".toBoolean() -> false<br>"+
          "\"oFf\".toBoolean() -> false<br>"+
          "</pre><br>"+
          "Default Boolean is returned, if conversion is not possible.")
          .addReturns("Boolean value or default boolean").getHelpText();

  private static final String TO_NUMBER_HELP_TEXT = new HelpTextBuilder(
          "Converts this object to a number.<br>E.g.<br>"+
          "<pre>(true).toNumber() -> 1<br>"+
          "(false).toNumber() -> 0<br>"+
          "\"123\".toNumber() -> 123<br>"+
          "\"123.45\".toNumber() -> 123.45<br>"+
          "</pre>"+
          "Default Number is returned, if conversion is not possible.")
          .addReturns("Number value or default Number").getHelpText();

  private static final String TO_IVY_DATE_HELP_TEXT = new HelpTextBuilder(
          "Converts this object to a Date value.<br>E.g.<br>"+
          "<pre>\"2011-12-13\".toIvyDate() -> '13.12.2011'<br>"+
          "\"13.23.2011\".toIvyDate() -> '13.12.2011'<br>"+
          "(60*60*24).toIvyDate() -> '2.1.1970'<br>"+
          "</pre>"+
          "Default Date is returned, if conversion is not possible.")
          .addReturns("Date value or default Date").getHelpText();

  private static final String TO_DATE_HELP_TEXT = new HelpTextBuilder(
          "Deprecated use toIvyDate() instead.").addReturns(
          "Date value or default Date").getHelpText();


  private static final String TO_DATETIME_HELP_TEXT = new HelpTextBuilder(
          "Converts this object to a DateTime value.<br>E.g.<br>" +
          "<pre>\"2011-12-13 14:15:16\".toDateTime() -> '13.12.2011 14:15:16'<br>"+
          "\"2011-12-13 14:15\".toDateTime() -> '13.12.2011 14:15'<br>"+
          "\"13.12.2011 14:15:16\".toDateTime() -> '13.12.2011 14:15:16'<br>"+
          "\"13.12.2011 14:15\".toDateTime() -> '13.12.2011 14:15'<br>"+
          "\"13.12.2011\".toDateTime() -> '13.12.2011 00:00:00'<br>"+
          "(60*60*24 + 61).toDateTime() -> '2.1.1970 00:01:01'<br>"+
          "</pre>" +
          "Default DateTime is returned, if conversion is not possible.")
          .addReturns("DateTime value or default DateTime").getHelpText();

  private static final String TO_TIME_HELP_TEXT = new HelpTextBuilder(
          "Converts this object to a Time value.<br>E.g.<br>" +
          "<pre>\"11:22:33\".toTime() -> '11:22:33'<br>" +
          "\"11:22\".toTime() -> '11:22'<br>" +
          "(60+3).toTime() -> '00:01:03'<br>"+
          "</pre>" +
          "Default Time is returned, if conversion is not possible.")
          .addReturns("Time value or default Time").getHelpText();

  private static final String TO_DURATION_HELP_TEXT = new HelpTextBuilder(
      "Converts this object to a Duration value.<br>E.g.<br>" +
      "<pre>\"1m2s\".toDuration() -> '1m2s'<br>"+
      "\"1h2m3s\".toDuration() -> '1h2m3s'<br>"+
      "(60+5).toDuration() -> '1m5s'<br>"+
      "</pre>" +
      "Default Duration is returned, if conversion is not possible.")
      .addReturns("Duration value or default Duration").getHelpText();

  private static final String TO_TYPE_HELP_TEXT = new HelpTextBuilder(
          "Converts this bean to the given type by copying all properties "
          +" that have the same name in this object type and target type.<br>"
          +"This method makes a hierarchical deep conversion, so complex "
          +"properties (for example, nested ones) will be converted/copied too.<br>"
          +"The conversion is done as follows:"
          +"<ul> "
          +"<li>If the types are assignable then the original property value "
          +"is copied and no conversion is performed.</li>"
          +"<li>If the types are <b>not</b> assignable then a conversions is "
          +"performed if available. </li>"
          +"<li>If not conversion is available then the property is <b>not</b> "
          +"copied.</li>"
          +"</ul>"
          +"<p><b>Supported conversions:</b><ul>"+
          "   <li>BeanX to BeanY (if they have common fields, see above)</li>"+
          "  <li>Ivy types to Java types and vice versa "+
          "(e.g. java.util.Date <-> DateTime)</li>"+
          "  <li>Arrays or Collections of different types "+
          "(e.g. List&lt;TypeX&gt; <-> Array&lt;TypeY&gt; </li>"+
          "</ul>"+
          "A conversion of list of lists (List&lt;List&lt;...&gt&gt) or a Map"+
          " is not supported.<p>"+
          "To convert collections (e.g. a List) instead of beans, use the method"+
          " List.toTypedList(Collection, Class).<p>"+
          "<b>Example:</b>"+
          "<br>All properties which exist on both classes are copied from "+
          "TypeX to TypeY:"+
          "<br><code>TypeX typeX = ...;</code>"+
          "<br><code>TypeY typeY = typeX.toType(TypeY.class);</code>")
          .addParameter("returnType","typeY")
          .addReturns("Converted object with the given <code>returnType</code>")
          .addThrows("IllegalArgumentException","If the conversion fails")
          .getHelpText();

  private static final String FORMAT_HELP_TEXT = new HelpTextBuilder(
          "Formats this Object with the given format config. "
                  + "If this object has no format config <code>toString()</code> is used.")
          .addParameter("formatName",
                  "Name of a configuration under <code>Formats</code>. E.g. \"default\"")
          .addReturns("formatted value as <code>String</code>").getHelpText();

  /**
   * A null target yields 0 instead of throwing, so scripts can hash uninitialized values.
   */
  public static IvyMethod createHashCodeMethod(IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
            .create("hashCode")
            .returnType(repository.getNumberClass())
            .description(HASHCODE_HELP_TEXT)
            .implementation((target,args) -> target == null ? 0 : target.hashCode())
            .toIvyBuiltInMethod();
  }

  /**
   * The caller picks the name, so the same default-value test can be registered under several
   * spellings. It is true when IvyDefaultValues classifies the target as a default object.
   */
  public static IvyMethod createIsNotInitializedMethod(String methodName,IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
            .create(methodName)
            .returnType(repository.getBooleanClass())
            .hidden()
            .implementation((target,args) -> IvyDefaultValues.isDefaultObject(target))
            .toIvyBuiltInMethod();
  }

  /**
   * Exact negation of the method above, under the fixed name "is initialized".
   */
  public static IvyMethod createIsInitializedOperator(IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
            .create("is initialized")
            .returnType(repository.getBooleanClass())
            .hidden()
            .implementation((target,args) -> !IvyDefaultValues.isDefaultObject(target))
            .toIvyBuiltInMethod();
  }

  /**
   * The operator and the named equals method share one implementation and differ only in the
   * registered name.
   */
  public static IvyMethod createEqualsOperator(IIvyScriptClassRepository repository)
  {
    return createEqualsOperator(repository, true);
  }

  public static IvyMethod createEqualsMethod(IIvyScriptClassRepository repository)
  {
    return createEqualsOperator(repository, false);
  }

  /**
   * Equality is null-tolerant. A null target equals only a null argument, so null == null gives
   * true and null == "x" gives false. A non-null target delegates to its own equals.
   */
  private static IvyMethod createEqualsOperator(IIvyScriptClassRepository repository, boolean isOperator)
  {
    List<IIvyClass<?>> paramTypeList  = StaticHelper.typeList(repository.getObjectClass());
    String name = isOperator ? "==" : "equals";
    return IvyBuiltInMethod
            .create(name)
            .returnType(repository.getBooleanClass())
            .argumentTypes(paramTypeList)
            .hidden()
            .implementation((target,args) -> target == null ? args[0] == null : target.equals(args[0]))
            .toIvyBuiltInMethod();
  }

  /**
   * Kept as the exact negation of the == lambda, including the null branch, so == and != never
   * agree for the same pair.
   */
  public static IvyMethod createNotEqualsOperator(IIvyScriptClassRepository repository)
  {
    List<IIvyClass<?>> paramTypeList  = StaticHelper.typeList(repository.getObjectClass());
    return IvyBuiltInMethod
            .create("!=")
            .returnType(repository.getBooleanClass())
            .argumentTypes(paramTypeList)
            .hidden()
            .implementation((target,args) -> target == null ? args[0] != null : !target.equals(args[0]))
            .toIvyBuiltInMethod();
  }

  /**
   * A null target prints as the empty string rather than "null".
   */
  public static IvyMethod createToStringMethod(IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
            .create("toString")
            .returnType(repository.getStringClass())
            .description(TO_STRING_HELP_TEXT)
            .implementation((target,args) -> target == null ? "" : target.toString())
            .toIvyBuiltInMethod();
  }

  public static IvyMethod createToBooleanMethod(IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
            .create("toBoolean")
            .returnType(repository.getBooleanClass())
            .description(TO_BOOLEAN_HELP_TEXT)
            .implementation((target,args) -> toBoolean(target))
            .toIvyBuiltInMethod();
  }

  public static IvyMethod createToNumberMethod(IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
            .create("toNumber")
            .returnType(repository.getNumberClass())
            .description(TO_NUMBER_HELP_TEXT)
            .implementation((target,args) -> toNumber(target))
            .toIvyBuiltInMethod();
  }

  public static IvyMethod createToIvyDateMethod(IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
            .create("toIvyDate")
            .returnType(repository.getDateClass())
            .description(TO_IVY_DATE_HELP_TEXT)
            .implementation((target,args) -> toIvyDate(target))
            .toIvyBuiltInMethod();
  }

  /**
   * Same conversion as toIvyDate, registered under the older name with the deprecation help text.
   */
  public static IvyMethod createToDateMethod(IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
            .create("toDate")
            .returnType(repository.getDateClass())
            .description(TO_DATE_HELP_TEXT)
            .implementation((target,args) -> toIvyDate(target))
            .toIvyBuiltInMethod();
  }

  /**
   * Numbers are read as whole seconds since the Unix epoch and scaled to milliseconds, so 86400
   * becomes 86,400,000 ms, one day after the epoch. longValue() drops any fraction, so 1.9 acts as
   * 1, and the product wraps silently beyond the long range.
   */
  private static Date toIvyDate(Object target)
  {
    if (target instanceof Date)
    {
      return (Date)target;
    }
    if (target instanceof Number)
    {
      return new Date(new java.util.Date(((Number)target).longValue() * 1000L));
    }
    else if (target != null)
    {
      // Anything else goes through its string form. A parse failure signalled by
      // IllegalArgumentException falls through to the default, while other exception types
      // propagate.
      try
      {
        return new Date(target.toString());
      }
      catch (IllegalArgumentException e)
      {
        // ignore
      }
    }
    // Reached for null targets and for text the Date constructor rejects.
    return IvyDefaultValues.DEFAULT_DATE;
  }



  public static IvyMethod createToDateTimeMethod(IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
            .create("toDateTime")
            .returnType(repository.getDateTimeClass())
            .description(TO_DATETIME_HELP_TEXT)
            .implementation((target,args) -> toDateTime(target))
            .toIvyBuiltInMethod();
  }

  public static IvyMethod createToTimeMethod(IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
            .create("toTime")
            .returnType(repository.getTimeClass())
            .description(TO_TIME_HELP_TEXT)
            .implementation((target,args) -> toTime(target))
            .toIvyBuiltInMethod();
  }

  public static IvyMethod createToDurationMethod(IIvyScriptClassRepository repository)
  {
    return IvyBuiltInMethod
        .create("toDuration")
        .returnType(repository.getDurationClass())
        .description(TO_DURATION_HELP_TEXT)
        .implementation((target,args) -> toDuration(target))
        .toIvyBuiltInMethod();
  }

  /**
   * The single argument type is the script class for java.lang.Class, so scripts pass a type
   * literal such as TypeY.class.
   */
  public static IvyMethod createToTypeMethod(IIvyScriptClassRepository repository)
  {
    List<IIvyClass<?>> params = new LinkedList<>();
    params.add(repository.getIvyClassForType(Class.class));
    return IvyBuiltInMethod
            .create("toType")
            .returnType(repository.getObjectClass())
            .argumentTypes(params)
            .description(TO_TYPE_HELP_TEXT)
            .implementation(StandardMethods::toType)
            .toIvyBuiltInMethod();
  }

  /**
   * The one String argument names a format configuration or pattern and is handed on unchanged.
   */
  public static IvyMethod createFormatMethod(IIvyScriptClassRepository repository)
  {
    IIvyClass<String> stringClass = repository.getStringClass();
    return IvyBuiltInMethod
            .create("format")
            .returnType(stringClass)
            .argumentTypes(List.of(stringClass))
            .description(FORMAT_HELP_TEXT)
            .implementation(StandardMethods::format)
            .toIvyBuiltInMethod();
  }

  private static Object format(Object target, Object[] args)
  {
    // A null argument stays null instead of becoming the text "null".
    String configNameOrPattern = args[0] == null ? null : args[0].toString();
    // The environment is looked up on each call, so formatting follows whatever environment is
    // current when the script runs, not when the method was built.
    return IIvyScriptObjectEnvironment.current().format(configNameOrPattern, target);
  }

  private static Object toBoolean(Object target)
  {
    if (target instanceof Boolean)
    {
      return (Boolean)target;
    }
    // Signum is used rather than a comparison with one, so any non-zero value is true: -5 and 0.5
    // give true, while 0 and 0.0 give false.
    if (target instanceof Number number)
    {
      return IvyMath.signum(number) != 0;
    }
    if (target != null)
    {
      // BooleanUtils accepts words such as true/false, on/off and yes/no in any letter case. It
      // returns null for anything else, which leads to the default below.
      Boolean parsedBoolean = BooleanUtils.toBooleanObject(target.toString());
      if (parsedBoolean != null)
      {
        return parsedBoolean;
      }
    }
    // Reached for null targets and unrecognised text.
    return IvyDefaultValues.DEFAULT_BOOLEAN;
  }

  private static Object toDateTime(Object target)
  {
    if (target instanceof DateTime)
    {
      return (DateTime)target;
    }
    // Same seconds-since-epoch reading as toIvyDate, so 86461 is one day and 61 seconds after the
    // epoch; the fraction is dropped and a huge product wraps.
    if (target instanceof Number)
    {
      return new DateTime(new java.util.Date(((Number)target).longValue()*1000L));
    }
    // The following constructors may throw an exception.
    // This implementation solves this by catching the exception
    // and trying a next approach, which is in turn repeated for each
    // possible type that can be converted to a DateTime object
    if (target != null)
    {
      try
      {
        return new DateTime(target.toString());
      }
      catch (IllegalArgumentException ex)
      {
        // Try with next conversion below
      }
      try
      {
        // Second attempt: parse the text as a date alone and pair it with the default time. This
        // lets date-only strings that the first constructor rejects still convert.
        return new DateTime(new Date(target.toString()), IvyDefaultValues.DEFAULT_TIME);
      }
      catch (IllegalArgumentException e1)
      {
        // Do nothing, default value will be returned
      }
    }
    // Reached for null targets and text that both constructors reject.
    return IvyDefaultValues.DEFAULT_DATE_TIME;
  }

  private static Object toDuration(Object target)
  {
    if (target instanceof Duration duration)
    {
      return duration;
    }
    if (target instanceof Number number)
    {
      // intValue() truncates fractions and wraps values outside the int range, so 65.9 is passed
      // as 65.
      return new Duration(number.intValue());
    }
    // Blank or whitespace-only text skips parsing and goes straight to the default.
    if (target != null && StringUtils.isNotBlank(target.toString()))
    {
      try
      {
        return new Duration(target.toString());
      }
      catch (IllegalArgumentException e1)
      {
        // Do nothing, default value will be returned
      }
    }
    return IvyDefaultValues.DEFAULT_DURATION;
  }

  /**
   * converts the target object into a Number which follows
   * <p>
   *   <li>if target is a number, it will be returned
   *   <li>if target is a boolean, 1 for true, 0 for false will be returned
   *   <li>otherwise its string form will be converted to a number, without any exception
   * </p>
   */
  private static Object toNumber(Object target)
  {
    // Numbers are returned as the same instance, with no widening or rounding.
    if (target instanceof Number)
    {
      return target;
    }
    else if (target instanceof Boolean predicate)
    {
      // Boxed as Integer 1 or 0.
      return predicate ? 1 : 0;
    }
    else if (target != null)
    {
      // Some conversions may throw an exception.
      try
      {
        // parseNumber can signal failure either by returning null or by throwing
        // NumberFormatException. Both lead to the default, but other exceptions still propagate.
        Number n = NumberUtil.parseNumber(target.toString());
        if (n != null)
        {
          return n;
        }
      }
      catch (NumberFormatException e1)
      {
        // Do nothing, default value will be returned
      }
    }
    return IvyDefaultValues.DEFAULT_NUMBER;
  }

  /**
   * Converts the current object to a Time
   * <p>
   *  <li>If the object already is a time, it will be returned
   *  <li>If the target is a number, it will be converted to time, without exception
   *  <li>Otherwise its string form is parsed, or the default Time is returned
   * </p>
   * @return A Time
   */
  private static Object toTime(Object target)
  {
    if (target instanceof Time time)
    {
      return time;
    }
    if (target instanceof Number number)
    {
      // The whole number goes in as the third constructor argument, with the first two set to
      // zero. intValue() truncates, so 63.7 is passed as 63.
      return new Time(0, 0, number.intValue());
    }
    if (target != null)
    {
      try
      {
        // Only IllegalArgumentException is caught here, so other exception types thrown by the
        // constructor propagate.
        return new Time(target.toString());
      }
      catch (IllegalArgumentException e1)
      {
       // Do nothing, default will be returned
      }
    }
    return IvyDefaultValues.DEFAULT_TIME;
  }

  /**
   * args[0] is cast to Class inside the try, so a wrong argument type is wrapped like any failure
   * of IvyBeanUtil.toType. Every exception leaves as InvocationTargetException, with the original
   * as its cause.
   */
  private static Object toType(Object target, Object args[])
          throws InvocationTargetException
  {
    try
    {
      return IvyBeanUtil.toType(target, (Class<?>) args[0]);
    }
    catch (Exception ex)
    {
     throw new InvocationTargetException(ex);
    }
  }
}
