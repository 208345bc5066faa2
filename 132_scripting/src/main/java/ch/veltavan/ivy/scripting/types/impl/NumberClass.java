/*
 * Each instance models one numeric Java type given to the constructor, such as Integer, Long or
 * BigDecimal, as a script type. castInto converts any Number to that Java type through NumberUtil.
 * isAssigneableFrom lets every number type accept every other when auto casting is on. All members
 * come from one shared NumberClassMemberBuilder. Its rejection filter drops the Java methods whose
 * names it re-implements, and addSpecialMethods adds built-in conversions, arithmetic and
 * comparison operators, compareTo, equals and formatting, all delegating to IvyMath, NumberUtil or
 * the current script object environment. No constructors are offered.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyMath;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyBuiltInMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.classmembers.impl.StandardRejectionFilter;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the Java number type; the shared BUILDER is handed to the superclass, which uses it to
 * build this type's members.
 */
public class NumberClass<T extends Number> extends IvyPrimitiveDataClass<T> {

  /**
   * A single builder shared by every NumberClass instance, so its rejection filter and help text
   * constants exist only once.
   */
  private final static NumberClassMemberBuilder BUILDER = new NumberClassMemberBuilder();

  public NumberClass(Class<T> javaClass, IIvyScriptClassRepository repository) {
    super(javaClass, BUILDER, repository);
  }

  @Override
  public String toString() {
    // Gives e.g. "NumberClass: Integer"; without a Java class the superclass text is used instead.
    if (getJavaClass() != null) {
      return "NumberClass: " + getJavaClass().getSimpleName();
    }
    return super.toString();
  }

  @Override
  public Object castInto(Object castee) throws IvyScriptCastException {
    // null and values that isInstance already accepts are returned as they are, without
    // conversion.
    if (castee == null || isInstance(castee)) {
      return castee;
    }

    // Each branch converts through NumberUtil and boxes the result. For example, casting Long 5
    // into the Integer class runs NumberUtil.intValue and returns Integer 5; narrowing targets can
    // lose precision.
    if (castee instanceof Number) {
      Number castee1 = (Number) castee;
      Class<?> targetClass = getJavaClass();

      // Target Integer
      if (Integer.class.equals(targetClass)) {
        int intValue = NumberUtil.intValue(castee1);
        return Integer.valueOf(intValue);
      }

      // Target Float
      if (Float.class.equals(targetClass)) {
        float floatValue = NumberUtil.floatValue(castee1);
        return Float.valueOf(floatValue);
      }

      // Target Short
      if (Short.class.equals(targetClass)) {
        short shortValue = NumberUtil.shortValue(castee1);
        return Short.valueOf(shortValue);
      }

      // Target Byte
      if (Byte.class.equals(targetClass)) {
        byte byteValue = NumberUtil.byteValue(castee1);
        return Byte.valueOf(byteValue);
      }

      // Target Long
      if (Long.class.equals(targetClass)) {
        long longValue = NumberUtil.longValue(castee1);
        return Long.valueOf(longValue);
      }

      // Target Double
      if (Double.class.equals(targetClass)) {
        double value = NumberUtil.doubleValue(castee1);
        return Double.valueOf(value);
      }

      // Target BigInteger
      else if (BigInteger.class.equals(targetClass)) {
        return NumberUtil.bigIntegerValue(castee1);
      }

      // Target BigDecimal
      else if (BigDecimal.class.equals(targetClass)) {
        return NumberUtil.bigDecimalValue(castee1);
      } else {
        // A target Java class outside the eight handled above ends in IllegalArgumentException
        // rather than IvyScriptCastException.
        throw new IllegalArgumentException("Unknown (source) number type: " + castee + ", don't know how to cast");
      }
    }
    // Non-number values such as strings are never converted here and always raise
    // IvyScriptCastException.
    throw new IvyScriptCastException(castee, this);
  }

  @Override
  public boolean isAssigneableFrom(IIvyClass<?> ivyClass, boolean useAutoCasting) {
    // The same instance, a missing type and the null type are always accepted.
    if (ivyClass == this || ivyClass == null || ivyClass instanceof NullClass) {
      return true;
    }
    if (ivyClass instanceof NumberClass) {
      // Between number types, auto casting accepts any pair. Without it, the Java classes decide:
      // a Number-backed class takes an Integer-backed one, but an Integer-backed class rejects a
      // Long-backed one.
      if (useAutoCasting || getJavaClass().isAssignableFrom(ivyClass.getJavaClass())) {
        return true;
      }
      return false;
    }
    // Any other class without a Java class is accepted too; classes backed by a non-number Java
    // class are rejected.
    if (ivyClass.getJavaClass() == null) {
      return true;
    }
    return false;
  }

  /**
   * Defines the members of every number type through its rejection filter and the special methods
   * it adds.
   */
  private static class NumberClassMemberBuilder extends IvyClassMemberBuilder {

    NumberClassMemberBuilder() {
      super(new StandardRejectionFilter() {

        // Java methods with these names are rejected, so only the built-in versions added in
        // addSpecialMethods appear under these names.
        private final static List<String> SPECIAL_HANDLED_METHODS = List.of("intValue",
            "longValue",
            "floatValue",
            "doubleValue",
            "shortValue",
            "byteValue",
            "compareTo",
            "equals");

        @Override
        public boolean isRejected(Method method) {
          if (SPECIAL_HANDLED_METHODS.contains(method.getName())) {
            return true;
          }
          // Any other method falls back to the standard rejection rules.
          return super.isRejected(method);
        }
      });
    }

    @Override
    protected void addSpecialMethods(IIvyClass<?> numberClass, List<IIvyMethod> methodList, IIvyScriptClassRepository repository) {
      // Fetched once from the repository and reused as return and argument types below.
      IIvyClass<?> numberType = repository.getNumberClass();
      IIvyClass<?> stringType = repository.getStringClass();
      IIvyClass<Boolean> booleanType = repository.getBooleanClass();
      IIvyClass<?> durationType = repository.getDurationClass();

      // Argument Lists
      List<IIvyClass<?>> oneNumberArgList = new ArrayList<IIvyClass<?>>(1);
      oneNumberArgList.add(numberType);
      List<IIvyClass<?>> oneStringArgList = new ArrayList<IIvyClass<?>>(1);
      oneStringArgList.add(stringType);
      List<IIvyClass<?>> zeroObjectArgList = new ArrayList<IIvyClass<?>>(0);
      List<IIvyClass<?>> oneObjectArgList = new ArrayList<IIvyClass<?>>(1);
      oneObjectArgList.add(repository.getObjectClass());
      List<IIvyClass<?>> oneDurationArgList = new ArrayList<IIvyClass<?>>(1);
      oneDurationArgList.add(durationType);

      // Built-in methods (i.e. attributes that the compiler knows, too. Otherwise they would simply work as "dynamic" IIvyMethods)
      //////////////////////////////////////////////////////////////////////////////////////////////

      // Value conversions
      methodList.add(IvyBuiltInMethod.create("bigIntegerValue") //$NON-NLS-1$
          .returnType(repository.getIvyClassForType(BigInteger.class))
          .description(BIG_INTEGER_VALUE_HELPTEXT)
          .implementation((target, args) -> {
            return NumberUtil.bigIntegerValue((Number) target);
          }).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("bigDecimalValue") //$NON-NLS-1$
          .returnType(repository.getIvyClassForType(BigDecimal.class))
          .description(BIG_DECIMAL_VALUE_HELPTEXT)
          .implementation((target, args) -> {
            return NumberUtil.bigDecimalValue((Number) target);
          }).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("intValue") //$NON-NLS-1$
          .returnType(repository.getIntegerClass())
          .description(INT_VALUE_HELPTEXT)
          .implementation((target, args) -> {
            return NumberUtil.intValue((Number) target);
          }).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("longValue") //$NON-NLS-1$
          .returnType(repository.getIvyClassForType(Long.class))
          .description(LONG_VALUE_HELPTEXT)
          .implementation((target, args) -> {
            return NumberUtil.longValue((Number) target);
          }).toIvyBuiltInMethod());
      methodList.add(IvyBuiltInMethod.create("floatValue") //$NON-NLS-1$
          .returnType(repository.getIvyClassForType(Float.class))
          .description(FLOAT_VALUE_HELPTEXT)
          .implementation((target, args) -> {
            return NumberUtil.floatValue((Number) target);
          }).toIvyBuiltInMethod());
      methodList.add(IvyBuiltInMethod.create("doubleValue") //$NON-NLS-1$
          .returnType(repository.getIvyClassForType(Double.class))
          .description(DOUBLE_VALUE_HELPTEXT)
          .implementation((target, args) -> {
            return NumberUtil.doubleValue((Number) target);
          }).toIvyBuiltInMethod());
      methodList.add(IvyBuiltInMethod.create("shortValue") //$NON-NLS-1$
          .returnType(repository.getIvyClassForType(Short.class))
          .description(SHORT_VALUE_HELPTEXT)
          .implementation((target, args) -> {
            return NumberUtil.shortValue((Number) target);
          }).toIvyBuiltInMethod());
      methodList.add(IvyBuiltInMethod.create("byteValue") //$NON-NLS-1$
          .returnType(repository.getIvyClassForType(Byte.class))
          .description(BYTE_VALUE_HELPTEXT)
          .implementation((target, args) -> {
            return NumberUtil.byteValue((Number) target);
          }).toIvyBuiltInMethod());

      // Number Operators
      methodList.add(IvyBuiltInMethod.create("+") //$NON-NLS-1$
          .returnType(numberType)
          .argumentTypes(oneNumberArgList)
          .hidden()
          .implementation((target, args) -> {
            return IvyMath.add((Number) target, (Number) args[0]);
          }).toIvyBuiltInMethod());
      // Unary plus has the same name as the binary "+" but no argument types, and returns the
      // target unchanged.
      methodList.add(IvyBuiltInMethod.create("+") //$NON-NLS-1$
          .returnType(numberType)
          .hidden()
          .implementation((target, args) -> {
            return target;
          }).toIvyBuiltInMethod());
      methodList.add(IvyBuiltInMethod.create("-") //$NON-NLS-1$
          .returnType(numberType)
          .argumentTypes(oneNumberArgList)
          .hidden()
          .implementation((target, args) -> {
            return IvyMath.subtract((Number) target, (Number) args[0]);
          }).toIvyBuiltInMethod());
      // Unary minus differs from subtraction only in having no argument, and returns
      // IvyMath.negate of the target.
      methodList.add(IvyBuiltInMethod.create("-") //$NON-NLS-1$
          .returnType(numberType)
          .hidden()
          .implementation((target, args) -> {
            return IvyMath.negate((Number) target);
          }).toIvyBuiltInMethod());
      methodList.add(IvyBuiltInMethod.create("*") //$NON-NLS-1$
          .returnType(numberType)
          .argumentTypes(oneNumberArgList)
          .hidden()
          .implementation((target, args) -> {
            return IvyMath.multiply((Number) target, (Number) args[0]);
          }).toIvyBuiltInMethod());
      // Second "*" overload for number times Duration. It returns a Duration computed by the
      // Duration's own multiply, with this number as the factor, as in 3 * someDuration.
      methodList.add(IvyBuiltInMethod.create("*") //$NON-NLS-1$
          .returnType(durationType)
          .argumentTypes(oneDurationArgList)
          .hidden()
          .implementation((target, args) -> {
            return ((Duration) args[0]).multiply((Number) target);
          }).toIvyBuiltInMethod());

      // Division and remainder delegate to IvyMath.divideFlex and IvyMath.remainder with no extra
      // handling here.
      methodList.add(IvyBuiltInMethod.create("/") //$NON-NLS-1$
          .returnType(numberType)
          .argumentTypes(oneNumberArgList)
          .hidden()
          .implementation((target, args) -> {
            return IvyMath.divideFlex((Number) target, (Number) args[0]);
          }).toIvyBuiltInMethod());
      methodList.add(IvyBuiltInMethod.create("%") //$NON-NLS-1$
          .returnType(numberType)
          .argumentTypes(oneNumberArgList)
          .hidden()
          .implementation((target, args) -> {
            return IvyMath.remainder((Number) target, (Number) args[0]);
          }).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // **
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create("**") //$NON-NLS-1$
          .returnType(numberType)
          .argumentTypes(oneNumberArgList)
          .hidden()
          .implementation((target, args) -> {
            return IvyMath.power((Number) target, (Number) args[0]);
          }).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // ==
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create("==") //$NON-NLS-1$
          .returnType(booleanType)
          .argumentTypes(oneObjectArgList)
          .hidden()
          .implementation(NumberClassMemberBuilder::equalTo).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // !=
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create("!=") //$NON-NLS-1$
          .returnType(booleanType)
          .argumentTypes(oneObjectArgList)
          .hidden()
          .implementation(NumberClassMemberBuilder::notEqualTo).toIvyBuiltInMethod());
      //////////////////////////////////////////////////
      // <
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create("<") //$NON-NLS-1$
          .returnType(booleanType)
          .argumentTypes(oneNumberArgList)
          .hidden()
          .implementation(NumberClassMemberBuilder::lessThan).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // <=
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create("<=") //$NON-NLS-1$
          .returnType(booleanType)
          .argumentTypes(oneNumberArgList)
          .hidden()
          .implementation(NumberClassMemberBuilder::lessThanOrEqualTo).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // >
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create(">") //$NON-NLS-1$
          .returnType(booleanType)
          .argumentTypes(oneNumberArgList)
          .hidden()
          .implementation(NumberClassMemberBuilder::greaterThan).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // >=
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create(">=") //$NON-NLS-1$
          .returnType(booleanType)
          .argumentTypes(oneNumberArgList)
          .hidden()
          .implementation(NumberClassMemberBuilder::greaterThanOrEqualTo).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // compareTo
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create("compareTo") //$NON-NLS-1$
          .returnType(numberType)
          .argumentTypes(oneNumberArgList)
          .description(COMPARE_TO_HELPTEXT)
          .implementation((target, args) -> {
            return IvyMath.compare((Number) target, (Number) args[0]);
          }).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // equals
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create("equals") //$NON-NLS-1$
          .returnType(booleanType)
          .argumentTypes(oneObjectArgList)
          .hidden()
          .implementation(NumberClassMemberBuilder::equalTo).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // formatCurrency
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create("formatCurrency") //$NON-NLS-1$
          .returnType(stringType)
          .argumentTypes(zeroObjectArgList)
          .description(FORMAT_CURRENCY_HELPTEXT)
          .implementation((target, args) -> {
            // The pattern is passed to the script environment, so the symbols follow the session's
            // formatting language; without an environment the JVM default locale's symbols are used.
            // The pattern always gives two fraction digits and no minimum integer digit. For
            // example, 1234567.5 becomes "1,234,567.50" and 0.5 becomes ".50" with English symbols.
            IIvyScriptObjectEnvironment environment = IIvyScriptObjectEnvironment.current();
            return environment != null ? environment.format("##,###,###.00", target)
                    : new DecimalFormat("##,###,###.00").format(target);
          }).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // format
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create("format") //$NON-NLS-1$
          .returnType(stringType)
          .argumentTypes(zeroObjectArgList)
          .description(FORMAT_HELPTEXT)
          .implementation((target, args) -> {
            // Passes null as the pattern to the current environment; the help text ties this call
            // to the default number format.
            return IIvyScriptObjectEnvironment.current().format(null, target);
          }).toIvyBuiltInMethod());

      //////////////////////////////////////////////////
      // format(String configNameOrPattern)
      //////////////////////////////////////////////////
      methodList.add(IvyBuiltInMethod.create("format") //$NON-NLS-1$
          .returnType(stringType)
          .argumentTypes(oneStringArgList)
          .description(FORMAT_SPEC_HELPTEXT)
          .implementation(NumberClassMemberBuilder::format)
          .toIvyBuiltInMethod());
    }

    /**
     * Returns FALSE for any non-Number argument, null included, so comparing a number with a
     * string gives false rather than an error. For numbers, equality means IvyMath.compare returns
     * 0, not Java equals, so types like Integer 2 and Long 2 can still compare equal.
     */
    private static Object equalTo(Object target, Object[] args) {
      if (args[0] instanceof Number) {
        Number number = (Number) args[0];
        if (IvyMath.compare((Number) target, number) == 0) {
          return true;
        }
        return false;
      }
      return Boolean.FALSE;
    }

    /**
     * Mirror of equalTo: non-Number arguments, null included, give TRUE, so "!=" stays the exact
     * negation of "==".
     */
    private static Object notEqualTo(Object target, Object[] args) {
      if (args[0] instanceof Number) {
        Number number = (Number) args[0];
        if (IvyMath.compare((Number) target, number) != 0) {
          return true;
        }
        return false;
      }
      return Boolean.TRUE;
    }

    /**
     * Non-numbers give FALSE. Otherwise a negative compare result means less, so 2 < 3.5 is true
     * when compare returns a negative value for that pair.
     */
    private static Object lessThan(Object target, Object[] args) {
      if (args[0] instanceof Number) {
        Number number = (Number) args[0];
        if (IvyMath.compare((Number) target, number) < 0) {
          return true;
        }
        return false;
      }
      return Boolean.FALSE;
    }

    /**
     * Same pattern with compare <= 0; a non-Number argument gives FALSE.
     */
    private static Object lessThanOrEqualTo(Object target, Object[] args) {
      if (args[0] instanceof Number) {
        Number number = (Number) args[0];
        if (IvyMath.compare((Number) target, number) <= 0) {
          return true;
        }
        return false;
      }
      return Boolean.FALSE;
    }

    /**
     * True only for a positive compare result, e.g. 5 > 4; non-numbers give FALSE.
     */
    private static Object greaterThan(Object target, Object[] args) {
      if (args[0] instanceof Number) {
        Number number = (Number) args[0];
        if (IvyMath.compare((Number) target, number) > 0) {
          return true;
        }
        return false;
      }
      return Boolean.FALSE;
    }

    /**
     * True for a compare result of 0 or above. Non-numbers still give FALSE, so with a null
     * argument every ordering operator is false.
     */
    private static Object greaterThanOrEqualTo(Object target, Object[] args) {
      if (args[0] instanceof Number) {
        Number number = (Number) args[0];
        if (IvyMath.compare((Number) target, number) >= 0) {
          return true;
        }
        return false;
      }
      return Boolean.FALSE;
    }

    /**
     * A null argument becomes a null pattern, giving the same call as the no-argument format. Any
     * other argument is turned into text with toString and passed as a configuration name or
     * pattern.
     */
    private static Object format(Object target, Object[] args) {
      String configNameOrPattern = (args[0] == null ? null : args[0].toString());
      return IIvyScriptObjectEnvironment.current().format(configNameOrPattern, target);
    }

    /**
     * No constructors are built for any number type.
     */
    @Override
    public List<IIvyConstructor> buildIvyConstructors(IIvyClass<?> numberClass, IIvyScriptClassRepository repository) {
      return List.of(); // no constructors
    }

    /**
     * Help texts are built once, when the builder class is initialized. They are attached through
     * description() to the visible methods; the hidden operators get none.
     */
    private static final String FORMAT_SPEC_HELPTEXT = new HelpTextBuilder("Formats this number using the specified format.")
            .addParameter("format",
                    "Name of a configuration under <code>Formats &gt; <b>Number</b></code>.<br/>E.g. \"default\", \"currency\", \"integer\", \"percent\" etc.")
            .addReturns("this number's value as string, formatted with the specified format").getHelpText();

    private static final String FORMAT_HELPTEXT = new HelpTextBuilder(
            "Formats this number using the default format.<br>The default format is defined in the configuration under <code>Formats &gt; Number &gt; default</code>.")
                    .addReturns("this number's value as string, formatted with the default format").getHelpText();

    private static final String FORMAT_CURRENCY_HELPTEXT = new HelpTextBuilder(
            "Formats this number as currency, using a default format and the current session's formatting language.")
                    .addReturns("this number's value as string, formatted with the predefined default currency format").getHelpText();

    private static final String COMPARE_TO_HELPTEXT = new HelpTextBuilder("Compares this number with another one.")
            .addParameter("other", "the other number to compare to")
            .addReturns("-1, 0, 1 depending on whether this number has a lesser, equal or greater value than the other one.").getHelpText();

    private static final String BYTE_VALUE_HELPTEXT =
            new HelpTextBuilder("Converts this number's value to a byte value (may result in loss of precision).")
            .addReturns("byte value of this number")
            .getHelpText();

    private static final String SHORT_VALUE_HELPTEXT =
            new HelpTextBuilder("Converts this number's value to a short value (may result in loss of precision).")
            .addReturns("short value of this number")
            .getHelpText();

    private static final String DOUBLE_VALUE_HELPTEXT =
            new HelpTextBuilder("Converts this number's value to a double value.")
            .addReturns("double value of this number")
            .getHelpText();

    private static final String FLOAT_VALUE_HELPTEXT =
            new HelpTextBuilder("Converts this number's value to a float value (may result in loss of precision).")
            .addReturns("float value of this number")
            .getHelpText();

    private static final String LONG_VALUE_HELPTEXT =
            new HelpTextBuilder("Converts this number's value to a long value (may result in loss of precision).")
            .addReturns("long value of this number")
            .getHelpText();

    private static final String INT_VALUE_HELPTEXT =
            new HelpTextBuilder("Converts this number's value to a int value (may result in loss of precision).")
            .addReturns("int value of this number")
            .getHelpText();

    private static final String BIG_DECIMAL_VALUE_HELPTEXT =
            new HelpTextBuilder("Converts this number's value to a big decimal value.")
            .addReturns("BigDecimal value of this number")
            .getHelpText();

    private static final String BIG_INTEGER_VALUE_HELPTEXT =
            new HelpTextBuilder("Converts this number's value to a big integer value (may result in loss of precision).")
            .addReturns("BigInteger value of this number")
            .getHelpText();
  }

}
