package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.util.StaticHelper;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyMath;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.ivy.scripting.restricted.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.IvyBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Helper class for creating common methods in a common manner.
 */
@SuppressWarnings("boxing")
public class StandardMethods
{
  /**
   * Owner types whose toType method is hidden. Matching goes through containsRule, so subclasses
   * of these types are hidden as well.
   */
  private static final List<Class<?>> TO_TYPE_VISIBILTY_LEVEL_HIDDEN = new ArrayList<>();
  /**
   * Maps an owner Java class to the conversion target classes that stay visible at NOVICE level.
   * Owners are looked up by exact class, except Number subtypes, which are normalised first.
   */
  private static Map<Class<?>, List<Class<?>>> COMMON_TO_METHODS_WITH_VISIBILTY_LEVEL_NOVICE = new HashMap<>();

  private static final String HASHCODE_HELP_TEXT = new HelpTextBuilder("Calculates a hash code for this object.").addReturns("hash code value").getHelpText();
  private static final String TO_STRING_HELP_TEXT = new HelpTextBuilder("Returns a string representation of the object. In general, the <code>toString</code> method " +
      "returns a string that \"textually represents\" this object. The result should be a concise but informative representation that is easy for a person to read.").addReturns("String representation of this object").getHelpText();
  private static final String TO_BOOLEAN_HELP_TEXT = new HelpTextBuilder("Converts this object to a Boolean value.<br>" +
      "E.g.: <br><pre>" +
      "(1).toBoolean() -> true<br>" +
      "(123).toBoolean() -> true<br>" +
      "(0).toBoolean() -> false<br>" +
      "\"true\".toBoolean() -> true<br>" +
      "\"false\".toBoolean() -> false<br>" +
      "\"on\".toBoolean() -> true<br>" +
      "\"ON\".toBoolean() -> true<br>" +
      "\"off\".toBoolean() -> false<br>" +
      "\"oFf\".toBoolean() -> false<br>" +
      "</pre><br>" +
      "Default Boolean is returned, if conversion is not possible.").addReturns("Boolean value or default boolean").getHelpText();
  private static final String TO_NUMBER_HELP_TEXT = new HelpTextBuilder("Converts this object to a number.<br>" +
      "E.g.<br><pre>" +
      "(true).toNumber() -> 1<br>" +
      "(false).toNumber() -> 0<br>" +
      "\"123\".toNumber() -> 123<br>" +
      "\"123.45\".toNumber() -> 123.45<br>" +
      "</pre>" +
      "Default Number is returned, if conversion is not possible.").addReturns("Number value or default Number").getHelpText();
  private static final String TO_IVY_DATE_HELP_TEXT = new HelpTextBuilder("Converts this object to a Date value.<br>" +
      "E.g.<br><pre>" +
      "\"2011-12-13\".toIvyDate() -> '13.12.2011'<br>" +
      "\"13.23.2011\".toIvyDate() -> '13.12.2011'<br>" +
      "(60*60*24).toIvyDate() -> '2.1.1970'<br>" +
      "</pre>" +
      "Default Date is returned, if conversion is not possible.").addReturns("Date value or default Date").getHelpText();
  private static final String TO_DATE_HELP_TEXT = new HelpTextBuilder("Deprecated use toIvyDate() instead.").addReturns("Date value or default Date").getHelpText();
  private static final String TO_DATETIME_HELP_TEXT = new HelpTextBuilder("Converts this object to a DateTime value.<br>" +
      "E.g.<br><pre>" +
      "\"2011-12-13 14:15:16\".toDateTime() -> '13.12.2011 14:15:16'<br>" +
      "\"2011-12-13 14:15\".toDateTime() -> '13.12.2011 14:15'<br>" +
      "\"13.12.2011 14:15:16\".toDateTime() -> '13.12.2011 14:15:16'<br>" +
      "\"13.12.2011 14:15\".toDateTime() -> '13.12.2011 14:15'<br>" +
      "\"13.12.2011\".toDateTime() -> '13.12.2011 00:00:00'<br>" +
      "(60*60*24 + 61).toDateTime() -> '2.1.1970 00:01:01'<br>" +
      "</pre>" +
      "Default DateTime is returned, if conversion is not possible.").addReturns("DateTime value or default DateTime").getHelpText();
  private static final String TO_TIME_HELP_TEXT = new HelpTextBuilder("Converts this object to a Time value.<br>" +
      "E.g.<br><pre>" +
      "\"11:22:33\".toTime() -> '11:22:33'<br>" +
      "\"11:22\".toTime() -> '11:22'<br>" +
      "(60+3).toTime() -> '00:01:03'<br>" +
      "</pre>" +
      "Default Time is returned, if conversion is not possible.").addReturns("Time value or default Time").getHelpText();
  private static final String TO_DURATION_HELP_TEXT = new HelpTextBuilder("Converts this object to a Duration value.<br>" +
      "E.g.<br><pre>" +
      "\"1m2s\".toDuration() -> '1m2s'<br>" +
      "\"1h2m3s\".toDuration() -> '1h2m3s'<br>" +
      "(60+5).toDuration() -> '1m5s'<br>" +
      "</pre>" +
      "Default Duration is returned, if conversion is not possible.").addReturns("Duration value or default Duration").getHelpText();
  private static final String TO_TYPE_HELP_TEXT = new HelpTextBuilder(
          "Converts this bean to the given type by copying all properties "
          + " that have the same name in this object type and target type.<br>"
          + "This method makes a hierarchical deep conversion, so complex properties (for example, nested ones) "
          + "will be converted/copied too.<br>"
          + "The conversion is done as follows:"
          + "<ul>"
          + " <li>If the types are assignable then the original property value is copied and no conversion is performed.</li>"
          + "<li>If the types are <b>not</b> assignable then a conversions is performed if available. </li>"
          + "<li>If not conversion is available then the property is <b>not</b> copied.</li>"
          + "</ul>"
          + "<p><b>Supported conversions:</b>"
          + "<ul>"
          + "   <li>BeanX to BeanY (if they have common fields, see above)</li>"
          + "  <li>Ivy types to Java types and vice versa (e.g. java.util.Date <-> DateTime)</li>"
          + "  <li>Arrays or Collections of different types (e.g. List&lt;TypeX&gt; <-> Array&lt;TypeY&gt; </li>"
          + "</ul>"
          + "A conversion of list of lists (List&lt;List&lt;...&gt&gt) or a Map is not supported.<p>"
          + "To convert collections (e.g. a List) instead of beans, use the method List.toTypedList(Collection, Class).<p>"
          + "<b>Example:</b><br>"
          + "All properties which exist on both classes are copied from TypeX to TypeY:<br>"
          + "<code>TypeX typeX = ...;</code><br>"
          + "<code>TypeY typeY = typeX.toType(TypeY.class);</code>")
          .addParameter("returnType", "typeY")
          .addReturns("Converted object with the given <code>returnType</code>")
          .addThrows("IllegalArgumentException", "If the conversion fails")
          .getHelpText();
  private static final String FORMAT_HELP_TEXT = new HelpTextBuilder(
          "Formats this Object with the given format config."
          + " If this object has no format config <code>toString()</code> is used.")
          .addParameter("formatName", "Name of a configuration under <code>Formats</code>. E.g. \"default\"")
          .addReturns("formatted value as <code>String</code>")
          .getHelpText();

  /**
   * Fills both rule tables before any create method can read them. An empty table would make every
   * lookup fall back to the EXPERT or HIDDEN level.
   */
  static
  {
    TO_TYPE_VISIBILTY_LEVEL_HIDDEN.addAll(Arrays.asList(String.class, Boolean.class, Number.class, Date.class, DateTime.class, Time.class, Duration.class, Collection.class, File.class, ch.veltavan.ivy.scripting.objects.Record.class, Recordset.class, Tree.class,
            Xml.class, Character.class));
    COMMON_TO_METHODS_WITH_VISIBILTY_LEVEL_NOVICE.put(Boolean.class, Arrays.asList(String.class, Number.class));
    COMMON_TO_METHODS_WITH_VISIBILTY_LEVEL_NOVICE.put(Number.class, Arrays.asList(String.class, Boolean.class, Date.class, DateTime.class, Time.class, Duration.class));
  }

  /**
   * @param repository the current scripting class repository
   * @return "hashCode" method
   */
  public static IvyMethod createHashCodeMethod(IIvyScriptClassRepository repository)
  {
    return new IvyMethod("hashCode", repository.getNumberClass(), null, VisibilityLevel.ADVANCED, HASHCODE_HELP_TEXT)
    {
      @Override
      public Number invokeImpl(Object target, Object[] arguments)
      {
        // Checked only when assertions are enabled; extra arguments are otherwise ignored.
        assert arguments == null || arguments.length == 0;
        // A null target hashes to 0 instead of throwing.
        return (target == null) ? 0 : target.hashCode();
      }
    };
  }

  /**
   * @param targetClass type to which the method belongs
   * @param methodName methodName that should be called to identify whether this object isNull or hasDefaultValue
   * @param repository the current <code>IIvyScriptClassRepository</code>
   * @return the isNull or isDefault method (depending on the parameter <code>methodName</code>).
   */
  public static IvyMethod createIsNotInitializedMethod(final IIvyClass<?> targetClass, final String methodName, IIvyScriptClassRepository repository)
  {
    // Only these two names are accepted. Both share the same default-value check below, so the
    // name affects only how the method is called in scripts.
    assert methodName.equals("isNull") || methodName.equals("isDefault") : "It is expected that such methods are called isNull or isDefault, not " + methodName;
    return new IvyMethod(methodName, repository.getBooleanClass(), null)
    {
      @Override
      public Boolean invokeImpl(Object target, Object[] arguments)
      {
        assert arguments == null || arguments.length == 0;
        // True for null as well as for the type's default value.
        return IvyDefaultValues.isDefaultObject(target);
      }
    };
  }

  /**
   * @param targetClass the class the method belongs to
   * @param repository the current scripting class repository
   * @return "is initialized" operator
   */
  public static IvyMethod createIsInitializedOperator(final IIvyClass<?> targetClass, IIvyScriptClassRepository repository)
  {
    return new IvyMethod("is initialized", repository.getBooleanClass(), null)
    {
      @Override
      public Boolean invokeImpl(Object target, Object[] arguments)
      {
        assert arguments == null || arguments.length == 0;
        // Exact negation of isNull/isDefault, so a target is never reported as both initialized
        // and default.
        return !IvyDefaultValues.isDefaultObject(target);
      }
    };
  }

  public static IvyMethod createEqualsOperator(IIvyScriptClassRepository repository)
  {
    return createEqualsOperator(repository, true);
  }

  public static IvyMethod createEqualsMethod(IIvyScriptClassRepository repository)
  {
    return createEqualsOperator(repository, false);
  }

  private static IvyMethod createEqualsOperator(IIvyScriptClassRepository repository, boolean isOperator)
  {
    // Declared with an Object parameter so that any value can be compared.
    List<IIvyClass<?>> paramTypeList = StaticHelper.typeList(repository.getObjectClass());
    return new IvyMethod(isOperator ? "==" : "equals", repository.getBooleanClass(), paramTypeList)
    {
      @Override
      public Boolean invokeImpl(Object target, Object[] arguments)
      {
        assert arguments.length == 1;
        // A null target equals only a null argument. Otherwise the result is whatever the target's
        // own equals returns.
        return target == null ? arguments[0] == null : target.equals(arguments[0]);
      }
    };
  }

  /**
   * @param repository the current scripting class repository
   * @return "not equals" operator
   */
  public static IvyMethod createNotEqualsOperator(IIvyScriptClassRepository repository)
  {
    List<IIvyClass<?>> paramTypeList = StaticHelper.typeList(repository.getObjectClass());
    return new IvyMethod("!=", repository.getBooleanClass(), paramTypeList)
    {
      @Override
      public Boolean invokeImpl(Object target, Object[] arguments)
      {
        assert arguments.length == 1;
        // Mirror of the equals operator, so == and != always give opposite results for the same
        // operands.
        return target == null ? arguments[0] != null : !target.equals(arguments[0]);
      }
    };
  }

  /**
   * @param repository the current scripting class repository
   * @return "toString" method
   */
  public static IvyMethod createToStringMethod(IIvyScriptClassRepository repository)
  {
    return new IvyMethod("toString", repository.getStringClass(), null, VisibilityLevel.NOVICE, TO_STRING_HELP_TEXT)
    {
      @Override
      public String invokeImpl(Object target, Object[] arguments)
      {
        assert arguments == null || arguments.length == 0;
        // A null target renders as the empty string, not as "null".
        return (target == null) ? "" : target.toString();
      }
    };
  }

  /**
   * @param repository the current scripting class repository
   * @param ownerClass the class the method belongs to
   * @return converter to Boolean method
   */
  public static IvyMethod createToBooleanMethod(IIvyScriptClassRepository repository, IIvyClass<?> ownerClass)
  {
    // Visibility is computed once when the method is created, not on each invocation.
    VisibilityLevel visibility = getToMethodVisibilityLevel(ownerClass, Boolean.class);
    return new IvyMethod("toBoolean", repository.getBooleanClass(), null, visibility, TO_BOOLEAN_HELP_TEXT)
    {
      @Override
      public Boolean invokeImpl(Object target, Object[] arguments)
      {
        assert arguments == null || arguments.length == 0;
        if (target instanceof Boolean)
        {
          return (Boolean) target;
        }
        else if (target instanceof Number)
        {
          // signum makes every non-zero value true, negatives included. For example, -5 gives true
          // and 0 or 0.0 gives false, for any Number subtype.
          return IvyMath.signum((Number) target) != 0;
        }
        else
        {
          if (target != null)
          {
            // Commons Lang returns null for text it does not recognise, such as "maybe". That null
            // falls through to the default Boolean instead of being returned.
            Boolean parsedBoolean = BooleanUtils.toBooleanObject(target.toString());
            if (parsedBoolean != null)
            {
              return parsedBoolean;
            }
          }
        }
        // Reached for a null target and for text that is not a recognised boolean word.
        return IvyDefaultValues.DEFAULT_BOOLEAN;
      }

    };
  }

  /**
   * @param repository the current scripting class repository
   * @param ownerClass the class the method belongs to
   * @return converter to Number method
   */
  public static IvyMethod createToNumberMethod(IIvyScriptClassRepository repository, IIvyClass<?> ownerClass)
  {
    VisibilityLevel visibility = getToMethodVisibilityLevel(ownerClass, Number.class);
    return new IvyMethod("toNumber", repository.getNumberClass(), null, visibility, TO_NUMBER_HELP_TEXT)
    {
      @Override
      public Number invokeImpl(Object target, Object[] arguments)
      {
        assert arguments == null || arguments.length == 0;
        if (target instanceof Number)
        {
          return (Number) target;
        }
        if (target instanceof Boolean)
        {
          // true maps to 1 and false to 0, matching the examples in the help text.
          return (Boolean) target ? 1 : 0;
        }
        if (target != null)
        {
          try
          {
            // Unparseable text either returns null or throws NumberFormatException. Both cases
            // fall through to the default Number.
            Number n = NumberUtil.parseNumber(target.toString());
            if (n != null)
            {
              return n;
            }
          }
          catch (NumberFormatException ex)
          {
            // Ignore
          }
        }
        return IvyDefaultValues.DEFAULT_NUMBER;
      }
    };
  }

  /**
   * @param repository the current scripting class repository
   * @param ownerClass the class the method belongs to
   * @return converter to Date method
   */
  public static IvyMethod createToIvyDateMethod(IIvyScriptClassRepository repository, IIvyClass<?> ownerClass)
  {
    VisibilityLevel visibility = getToMethodVisibilityLevel(ownerClass, Date.class);
    return new IvyMethod("toIvyDate", repository.getDateClass(), null, visibility, TO_IVY_DATE_HELP_TEXT)
    {
      @Override
      public Date invokeImpl(Object target, Object[] arguments)
      {
        return toIvyDate(target, arguments);
      }

    };
  }

  /**
   * @param repository the current scripting class repository
   * @return converter to Date method
   */
  public static IvyMethod createToDateMethod(IIvyScriptClassRepository repository)
  {
    // Kept as a hidden alias that delegates to toIvyDate, so scripts calling toDate still resolve.
    return new IvyMethod("toDate", repository.getDateClass(), null, VisibilityLevel.HIDDEN, TO_DATE_HELP_TEXT)
    {
      @Override
      public Date invokeImpl(Object target, Object[] arguments)
      {
        return toIvyDate(target, arguments);
      }

    };
  }

  /**
   * Shared by toIvyDate and the hidden toDate, so both conversions always behave the same way.
   */
  private static Date toIvyDate(Object target, Object[] arguments)
  {
    assert arguments == null || arguments.length == 0;
    // Existing Date values are returned as the same instance, not copied.
    if (target instanceof Date)
    {
      return (Date) target;
    }
    if (target instanceof Number)
    {
      // A Number is read as whole seconds since the epoch and scaled to milliseconds for
      // java.util.Date. For example, 86400 becomes 86,400,000 ms, the second day of 1970.
      // longValue() drops any fractional seconds first, so 1.9 counts as 1 second.
      return new Date(new java.util.Date(((Number) target).longValue() * 1000));
    }
    if (target != null)
    {
      try
      {
        return new Date(target.toString());
      }
      catch (IllegalArgumentException ex)
      {
        // Ignore
      }
    }
    return IvyDefaultValues.DEFAULT_DATE;
  }

  /**
   * @param repository the current scripting class repository
   * @param ownerClass the class the method belongs to
   * @return converter to DateTime method
   */
  public static IvyMethod createToDateTimeMethod(IIvyScriptClassRepository repository, IIvyClass<?> ownerClass)
  {
    VisibilityLevel visibility = getToMethodVisibilityLevel(ownerClass, DateTime.class);
    return new IvyMethod("toDateTime", repository.getDateTimeClass(), null, visibility, TO_DATETIME_HELP_TEXT)
    {
      @Override
      public DateTime invokeImpl(Object target, Object[] arguments)
      {
        assert arguments == null || arguments.length == 0;
        if (target instanceof DateTime)
        {
          return (DateTime) target;
        }
        if (target instanceof Number)
        {
          // Same seconds-to-milliseconds scaling as toIvyDate. For example, 86461 (60*60*24 + 61)
          // becomes 86,461,000 ms, which the help text shows as '2.1.1970 00:01:01'.
          return new DateTime(new java.util.Date(((Number) target).longValue() * 1000));
        }
        if (target != null)
        {
          try
          {
            // The full date-time parse is tried first; the date-only form is the fallback.
            return new DateTime(target.toString());
          }
          catch (IllegalArgumentException ex)
          {
            try
            {
              // Fallback for date-only text such as "13.12.2011". The date is parsed alone and
              // paired with the default time. It runs only after the full date-time parse has
              // thrown, so text that carries a time keeps it.
              return new DateTime(new Date(target.toString()), IvyDefaultValues.DEFAULT_TIME);
            }
            catch (IllegalArgumentException ex2)
            {
              // Ignore
            }
          }
        }
        return IvyDefaultValues.DEFAULT_DATE_TIME;
      }

    };
  }

  /**
   * @param repository the current scripting class repository
   * @param ownerClass the class the method belongs to
   * @return converter to Time method
   */
  public static IvyMethod createToTimeMethod(IIvyScriptClassRepository repository, IIvyClass<?> ownerClass)
  {
    VisibilityLevel visibility = getToMethodVisibilityLevel(ownerClass, Time.class);
    return new IvyMethod("toTime", repository.getTimeClass(), null, visibility, TO_TIME_HELP_TEXT)
    {
      @Override
      public Time invokeImpl(Object target, Object[] arguments)
      {
        assert arguments == null || arguments.length == 0;
        if (target instanceof Time)
        {
          return (Time) target;
        }
        if (target instanceof Number)
        {
          // The number is passed as the seconds field with zero hours and minutes. intValue()
          // truncates fractions. The help text shows 63 giving '00:01:03'.
          return new Time(0, 0, ((Number) target).intValue());
        }
        if (target != null)
        {
          try
          {
            return new Time(target.toString());
          }
          catch (IllegalArgumentException ex)
          {
            // Ignore
          }
        }
        return IvyDefaultValues.DEFAULT_TIME;
      }

    };
  }

  /**
   * @param repository the current scripting class repository
   * @param ownerClass the class the method belongs to
   * @return converter to Duration method
   */
  public static IvyMethod createToDurationMethod(IIvyScriptClassRepository repository, IIvyClass<?> ownerClass)
  {
    VisibilityLevel visibility = getToMethodVisibilityLevel(ownerClass, Duration.class);
    return new IvyMethod("toDuration", repository.getDurationClass(), null, visibility, TO_DURATION_HELP_TEXT)
    {
      @Override
      public Duration invokeImpl(Object target, Object[] arguments)
      {
        assert arguments == null || arguments.length == 0;
        if (target instanceof Duration)
        {
          return (Duration) target;
        }
        if (target instanceof Number)
        {
          // The number is taken as seconds via intValue(), so fractions are dropped. The help text
          // shows 65 giving '1m5s'.
          return new Duration(((Number) target).intValue());
        }
        // Blank or whitespace-only text is never handed to the parser; it yields the default
        // Duration directly.
        if ((target != null) && StringUtils.isNotBlank(target.toString()))
        {
          try
          {
            return new Duration(target.toString());
          }
          catch (IllegalArgumentException ex)
          {
            // Ignore
          }
        }
        return IvyDefaultValues.DEFAULT_DURATION;
      }

    };
  }

  /**
   * Creates a Ivy method which converts this bean to the given type by copying all properties that have the
   * same name in this object type and target type.<br>
   * This method makes a hierarchical deep conversion, so complex properties (for example, nested ones) will
   * be converted/copied too.<br>
   * The conversion is done as follows:
   * <ul>
   * <li>If the types are assignable then the original property value is copied and no conversion is
   * performed.</li>
   * <li>If the types are <b>not</b> assignable then a conversions is performed if available.</li>
   * <li>If not conversion is available then the property is <b>not</b> copied.</li>
   * </ul>
   * Supported conversions are:
   * <ul>
   * <li>BeanX to BeanY (if they have common fields, see above)</li>
   * <li>Ivy types to Java types and vice versa (e.g. java.util.Date <-> DateTime)</li>
   * <li>Arrays or Collections of different types (e.g. List<TypeX> <-> Array<TypeY></li>
   * </ul>
   * A conversion of list in list (List<List<...>>) or a Map is not supported.<br>
   * To convert collections (e.g. a List) instead of beans, use the method List.toTypedList(Collection,
   * Class).
   * <p>
   * Example: All properties which exist on both classes are copied from TypeX to TypeY:
   * 
   * <pre>
   * TypeX tx = ...;
   * TypeY ty = tx.toType(TypeY.class);
   * </pre>
   * </p>
   * 
   * @param repository the current scripting class repository (must not be null)
   * @param ownerClass the class the method belongs to
   * @return Ivy method for converting the bean to the type specified in the method parameter
   */
  public static IvyMethod createToTypeMethod(IIvyScriptClassRepository repository, IIvyClass<?> ownerClass)
  {
    List<IIvyClass<?>> params = new LinkedList<>();
    params.add(repository.getIvyClassForType(Class.class));
    VisibilityLevel visibilityLevel = VisibilityLevel.EXPERT;
    // Checks the owner against the hidden list. It uses the owner's Java class, so the result is
    // fixed when the method is created.
    if (ownerClass.getJavaClass() == null || containsRule(TO_TYPE_VISIBILTY_LEVEL_HIDDEN, ownerClass.getJavaClass()))
    {
      visibilityLevel = VisibilityLevel.HIDDEN;
    }
    return new IvyMethod("toType", repository.getObjectClass(), params, visibilityLevel,
            TO_TYPE_HELP_TEXT)
    {
      @Override
      @SuppressWarnings("rawtypes")
      public Object invokeImpl(Object receiver, Object[] arguments) throws IvyScriptMethodInvocationException
      {
        // The target type must arrive as a Class object, as in TypeY.class.
        assert arguments[0] instanceof Class : "Parameter destinationType must be a class type (e.g. MyObject.class)";
        try
        {
          return IvyBeanUtil.toType(receiver, (Class) arguments[0]);
        }
        catch (Exception ex)
        {
          // Any conversion failure is rethrown with the method, receiver and arguments attached,
          // so the script error can name the failing call.
          throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
        }
      }
    };
  }

  /**
   * Creates a method to format the current object.
   */
  public static IvyMethod createFormatMethod(IIvyScriptClassRepository repository, IIvyClass<?> ownerClass)
  {
    IIvyClass<String> stringClass = repository.getStringClass();
    List<IIvyClass<?>> singleStringList = Arrays.<IIvyClass<?>> asList(stringClass);
    // Identity comparison: only the Object class itself offers format at NOVICE level, and every
    // other owner gets it hidden.
    boolean isObject = ownerClass == repository.getObjectClass();
    VisibilityLevel visibility = isObject ? VisibilityLevel.NOVICE : VisibilityLevel.HIDDEN;
    return new IvyMethod("format", stringClass, singleStringList, visibility, FORMAT_HELP_TEXT)
    {
      @Override
      public Object invokeImpl(Object receiver, Object[] arguments)
      {
        // A null argument stays null rather than becoming the text "null".
        String configNameOrPattern = arguments[0] == null ? null : arguments[0].toString();
        return IIvyScriptObjectEnvironment.current().format(configNameOrPattern, receiver);
      }
    };
  }

  /**
   * Decides whether a toXxx conversion is shown to novices for an owner type. Object and String
   * owners show every conversion. Number subtypes such as Integer or BigDecimal share the Number
   * rules. Any owner without an entry in the map gets HIDDEN.
   */
  private static VisibilityLevel getToMethodVisibilityLevel(IIvyClass<?> ownerClass, Class<?> toJavaClass)
  {
    Class<?> ownerJavaClass = ownerClass.getJavaClass();
    if (ownerJavaClass == null)
    {
      // classes without a Java class get hidden conversion methods
      return VisibilityLevel.HIDDEN;
    }
    if (ownerJavaClass.equals(Object.class) || ownerJavaClass.equals(String.class))
    {
      return VisibilityLevel.NOVICE;
    }
    else if (Number.class.isAssignableFrom(ownerJavaClass))
    {
      // Collapsed so that a single map entry keyed by Number covers all numeric owner types.
      ownerJavaClass = Number.class;
    }
    List<Class<?>> visibleMethods = COMMON_TO_METHODS_WITH_VISIBILTY_LEVEL_NOVICE.get(ownerJavaClass);
    if ((visibleMethods != null) && containsRule(visibleMethods, toJavaClass))
    {
      return VisibilityLevel.NOVICE;
    }
    return VisibilityLevel.HIDDEN;
  }

  /**
   * True when any rule class is the same as, or a supertype of, expectedClass. A rule such as
   * Collection therefore matches every List or Set implementation. An empty rule list always gives
   * false.
   */
  private static boolean containsRule(List<Class<?>> visiblityRules, Class<?> expectedClass)
  {
    for (Class<?> clazz : visiblityRules)
    {
      if (clazz.isAssignableFrom(expectedClass))
      {
        return true;
      }
    }
    return false;
  }

}
