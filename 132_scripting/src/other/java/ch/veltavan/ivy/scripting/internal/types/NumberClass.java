/*
 * Describes a script-visible number type backed by one Java Number subclass. All instances share
 * one static member builder. The builder rejects the reflected Java equals, compareTo and xxxValue
 * methods and offers no constructors. In their place it adds script methods for conversions,
 * arithmetic and comparison operators, and formatting; these delegate to NumberUtil, IvyMath,
 * Duration and the current script object environment. castInto turns any Number into this class's
 * Java wrapper type. isAssigneableFrom decides which classes may be assigned to this one, with an
 * option to let any number class convert automatically.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyMath;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.ivy.scripting.restricted.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.IIvyMethod;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.impl.IvyMethod;
import ch.veltavan.ivy.scripting.types.impl.StandardVisibilityFilter;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NumberClass<T extends Number> extends IvyPrimitiveDataClass<T>
{
  /**
   * Builds the members of every number class: reflection supplies the ordinary methods, filtered
   * by name, and addSpecialMethods adds the operators and the replacement methods.
   */
  private static class NumberClassMemberBuilder extends IvyClassMemberBuilder
  {
    NumberClassMemberBuilder()
    {
      super(new StandardVisibilityFilter()
      {
        // Matches by name only, so every overload of equals and compareTo is hidden, whatever its
        // parameter types.
        @Override
        public VisibilityLevel getMethodVisibility(Method method)
        {
          // the Java equals and compareTo methods are hidden; special methods
          // with the same names are provided instead
          if ("compareTo".equals(method.getName()) || "equals".equals(method.getName()))
          {
            return VisibilityLevel.NOT_AVAILABLE;
          }
          return super.getMethodVisibility(method);
        }
      });
    }

    /**
     * These names are rejected during reflection and then re-added by addSpecialMethods, so each
     * one exists only once, as the NumberUtil-backed version with a script return type.
     */
    private static final List<String> NUMBER_CAST_VALUE_METHODS = Arrays.asList(new String[] {"intValue", "longValue", "floatValue", "doubleValue",
            "shortValue", "byteValue" });

    /**
     * Rejects by name alone, so every reflected overload of the six conversion methods is dropped
     * before the superclass rules are consulted; any other method falls through to the superclass.
     */
    @Override
    protected boolean alwaysReject(Method method, List<Method> alreadyCollectedMethods)
    {
      if (NUMBER_CAST_VALUE_METHODS.contains(method.getName()))
      {
        return true;
      }

      return super.alwaysReject(method, alreadyCollectedMethods);
    }

    /**
     * Always returns an empty list, so no number class gets constructors from this builder.
     */
    @Override
    public List<IIvyConstructor> buildIvyConstructors(IIvyClass<?> numberClass, IIvyScriptClassRepository repository)
    {
      return Collections.emptyList();
    }

    /**
     * Each added method is an anonymous IvyMethod whose invokeImpl casts the receiver to Number.
     * The variants built with a null parameter list act on the operand alone (unary plus and
     * minus). The ones built with zeroObjectArgList take no arguments.
     */
    @Override
    protected void addSpecialMethods(final IIvyClass<?> numberClass, List<IIvyMethod> methodList, IIvyScriptClassRepository repository)
    {
      IIvyClass<?> numberType = repository.getNumberClass();
      IIvyClass<?> stringType = repository.getStringClass();
      IIvyClass<Boolean> booleanType = repository.getBooleanClass();
      IIvyClass<?> durationType = repository.getDurationClass();

      // These argument-type lists are each shared by several method instances, so changing one
      // after construction would change the signature of all of them.
      List<IIvyClass<?>> oneNumberArgList = new ArrayList<IIvyClass<?>>(1);
      oneNumberArgList.add(numberType);

      List<IIvyClass<?>> oneStringArgList = new ArrayList<IIvyClass<?>>(1);
      oneStringArgList.add(stringType);

      List<IIvyClass<?>> zeroObjectArgList = new ArrayList<IIvyClass<?>>(0);

      List<IIvyClass<?>> oneObjectArgList = new ArrayList<IIvyClass<?>>(1);
      oneObjectArgList.add(repository.getObjectClass());

      List<IIvyClass<?>> oneDurationArgList = new ArrayList<IIvyClass<?>>(1);
      oneDurationArgList.add(durationType);

      // Conversion methods carry help text and NOVICE visibility; the operator methods below are
      // built without either.
      methodList.add(new IvyMethod("bigIntegerValue", repository.getIvyClassForType(BigInteger.class), null, VisibilityLevel.NOVICE,
              new HelpTextBuilder("Converts this number's value to a big integer value (may result in loss of precision).")
                      .addReturns("BigInteger value of this number").getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return NumberUtil.bigIntegerValue((Number) operand);
        }

      });

      methodList.add(new IvyMethod("bigDecimalValue", repository.getIvyClassForType(BigDecimal.class), null, VisibilityLevel.NOVICE,
              new HelpTextBuilder("Converts this number's value to a big decimal value.").addReturns("BigDecimal value of this number").getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return NumberUtil.bigDecimalValue((Number) operand);
        }

      });

      // provide access to some number methods which are hidden in the default
      // builder
      methodList.add(new IvyMethod("intValue", repository.getIntegerClass(), null, VisibilityLevel.NOVICE,
              new HelpTextBuilder("Converts this number's value to a int value (may result in loss of precision).").addReturns("int value of this number")
                      .getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return NumberUtil.intValue((Number) operand);
        }

      });

      methodList.add(new IvyMethod("longValue", repository.getIvyClassForType(Long.class), null, VisibilityLevel.NOVICE,
              new HelpTextBuilder("Converts this number's value to a long value (may result in loss of precision).").addReturns("long value of this number")
                      .getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return NumberUtil.longValue((Number) operand);
        }

      });

      methodList.add(new IvyMethod("floatValue", repository.getIvyClassForType(Float.class), null, VisibilityLevel.NOVICE,
              new HelpTextBuilder("Converts this number's value to a float value (may result in loss of precision).").addReturns("float value of this number")
                      .getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return NumberUtil.floatValue((Number) operand);
        }

      });

      methodList.add(new IvyMethod("doubleValue", repository.getIvyClassForType(Double.class), null, VisibilityLevel.NOVICE,
              new HelpTextBuilder("Converts this number's value to a double value.").addReturns("double value of this number").getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return NumberUtil.doubleValue((Number) operand);
        }

      });

      methodList.add(new IvyMethod("shortValue", repository.getIvyClassForType(Short.class), null, VisibilityLevel.NOVICE,
              new HelpTextBuilder("Converts this number's value to a short value (may result in loss of precision).").addReturns("short value of this number")
                      .getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return NumberUtil.shortValue((Number) operand);
        }

      });

      methodList.add(new IvyMethod("byteValue", repository.getIvyClassForType(Byte.class), null, VisibilityLevel.NOVICE,
              new HelpTextBuilder("Converts this number's value to a byte value (may result in loss of precision).").addReturns("byte value of this number")
                      .getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return NumberUtil.byteValue((Number) operand);
        }

      });

      // Binary plus declares the generic number type as its result, whatever concrete Java type
      // IvyMath.add returns.
      methodList.add(new IvyMethod("+", numberType, oneNumberArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return IvyMath.add((Number) operand, (Number) args[0]);
        }

      });

      // Unary plus returns the operand object itself, unchanged and not copied.
      methodList.add(new IvyMethod("+", numberType, null)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return operand;
        }

      });

      methodList.add(new IvyMethod("-", numberType, oneNumberArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return IvyMath.subtract((Number) operand, (Number) args[0]);
        }

      });

      // Unary minus hands the operand to IvyMath.negate; it shares the name "-" with the binary
      // form and differs only in its null parameter list.
      methodList.add(new IvyMethod("-", numberType, null)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return IvyMath.negate((Number) operand);
        }
      });

      methodList.add(new IvyMethod("*", numberType, oneNumberArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return IvyMath.multiply((Number) operand, (Number) args[0]);
        }

      });

      // Number times Duration: the operands are swapped so that Duration.multiply does the work,
      // e.g. 3 * d is evaluated as d.multiply(3) and yields a Duration.
      methodList.add(new IvyMethod("*", durationType, oneDurationArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return ((Duration) args[0]).multiply((Number) operand);
        }

      });

      // Division goes through IvyMath.divideFlex, not a plain divide; the result type is again the
      // generic number type.
      methodList.add(new IvyMethod("/", numberType, oneNumberArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return IvyMath.divideFlex((Number) operand, (Number) args[0]);
        }

      });

      methodList.add(new IvyMethod("%", numberType, oneNumberArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return IvyMath.remainder((Number) operand, (Number) args[0]);
        }

      });

      methodList.add(new IvyMethod("**", numberType, oneNumberArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] args)
        {
          return IvyMath.power((Number) operand, (Number) args[0]);
        }

      });

      // Declared with an Object parameter so any value can be compared. A non-Number argument,
      // including null (instanceof is false for null), gives false rather than a cast error.
      // Numbers of different Java types are compared through IvyMath.compare, not Java equals.
      methodList.add(new IvyMethod("==", booleanType, oneObjectArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          if (arg[0] instanceof Number)
          {
            return IvyMath.compare((Number) operand, (Number) arg[0]) == 0;
          }
          else
          {
            return Boolean.FALSE;
          }
        }

      });

      // Mirror of "==": a non-Number or null argument gives true, a Number gives true only when
      // IvyMath.compare is non-zero.
      methodList.add(new IvyMethod("!=", booleanType, oneObjectArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          if (arg[0] instanceof Number)
          {
            return IvyMath.compare((Number) operand, (Number) arg[0]) != 0;
          }
          else
          {
            return Boolean.TRUE;
          }
        }

      });

      // Although the parameter is declared as a number, the instanceof check still guards the
      // cast, so a null argument yields false instead of failing.
      methodList.add(new IvyMethod("<", booleanType, oneNumberArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          if (arg[0] instanceof Number)
          {
            return IvyMath.compare((Number) operand, (Number) arg[0]) < 0;
          }
          else
          {
            return Boolean.FALSE;
          }
        }

      });

      // Same pattern as "<": null or a non-Number gives false; otherwise the sign of
      // IvyMath.compare decides, e.g. compare result 0 gives true here.
      methodList.add(new IvyMethod("<=", booleanType, oneNumberArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          if (arg[0] instanceof Number)
          {
            return IvyMath.compare((Number) operand, (Number) arg[0]) <= 0;
          }
          else
          {
            return Boolean.FALSE;
          }
        }

      });

      // Returns true only for a positive IvyMath.compare result; null argument gives false.
      methodList.add(new IvyMethod(">", booleanType, oneNumberArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          if (arg[0] instanceof Number)
          {
            return IvyMath.compare((Number) operand, (Number) arg[0]) > 0;
          }
          else
          {
            return Boolean.FALSE;
          }
        }

      });

      // True for a compare result of zero or more; null argument gives false, so both "<=" and
      // ">=" are false against null.
      methodList.add(new IvyMethod(">=", booleanType, oneNumberArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          if (arg[0] instanceof Number)
          {
            return IvyMath.compare((Number) operand, (Number) arg[0]) >= 0;
          }
          else
          {
            return Boolean.FALSE;
          }
        }

      });

      // Replaces the hidden Java compareTo: it returns the raw IvyMath.compare result and declares
      // the number type, so scripts receive a number rather than a boolean.
      methodList.add(new IvyMethod("compareTo", numberType, oneNumberArgList, VisibilityLevel.ADVANCED,
              new HelpTextBuilder("Compares this number with another one.").addParameter("other", "the other number to compare to")
                      .addReturns("-1, 0, 1 depending on whether this number has a lesser, equal or greater value than the other one.").getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          return IvyMath.compare((Number) operand, (Number) arg[0]);
        }

      });


      // Replaces the hidden Java equals with the same value comparison as "==": non-Number or null
      // gives false.
      methodList.add(new IvyMethod("equals", booleanType, oneObjectArgList)
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          if (arg[0] instanceof Number)
          {
            return IvyMath.compare((Number) operand, (Number) arg[0]) == 0;
          }
          else
          {
            return Boolean.FALSE;
          }
        }
      });

      methodList.add(new IvyMethod("formatCurrency", stringType, zeroObjectArgList, VisibilityLevel.ADVANCED,
              new HelpTextBuilder("Formats this number as currency, using a default format and the current session's formatting language.")
                      .addReturns("this number's value as string, formatted with the predefined default currency format").getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          // The pattern has no mandatory integer digit and always two fraction digits, so 0.5
          // becomes ".50" and 1234567.5 becomes "1,234,567.50" with English symbols. The pattern
          // is passed to the script environment, so the symbols follow the session's formatting
          // language; without an environment the JVM default locale's symbols are used.
          IIvyScriptObjectEnvironment environment = IIvyScriptObjectEnvironment.current();
          String formatedNumber = environment != null ? environment.format("##,###,###.00", operand)
                  : new DecimalFormat("##,###,###.00").format(operand);
          return formatedNumber;
        }
      });

      // Both format overloads call the environment obtained from
      // IIvyScriptObjectEnvironment.current() at invocation time, not at build time.
      methodList.add(new IvyMethod("format", stringType, zeroObjectArgList, VisibilityLevel.NOVICE,
              new HelpTextBuilder(
                      "Formats this number using the default format.<br>"
                              + "The default format is defined in the configuration under <code>Formats &gt; Number &gt; default</code>.")
                                      .addReturns("this number's value as string, formatted with the default format").getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          IIvyScriptObjectEnvironment environment = IIvyScriptObjectEnvironment.current();
          // Passes null as the format name; the one-argument overload below also passes null when
          // its argument is null, so both reach the environment the same way.
          return environment.format(null, operand);
        }
      });

      methodList.add(new IvyMethod("format", stringType, oneStringArgList, VisibilityLevel.NOVICE,
              new HelpTextBuilder("Formats this number using the specified format.")
                      .addParameter("format", "Name of a configuration under <code>Formats &gt; <b>Number</b></code>.<br/>"
                              + "E.g. \"default\", \"currency\", \"integer\", \"percent\" etc.")
                                      .addReturns("this number's value as string, formatted with the specified format").getHelpText())
      {
        @Override
        public Object invokeImpl(Object operand, Object[] arg)
        {
          // Any argument is accepted through toString, so a non-String value is used by its string
          // form as the configuration name or pattern.
          String configNameOrPattern = arg[0] == null ? null : arg[0].toString();
          return IIvyScriptObjectEnvironment.current().format(configNameOrPattern, operand);
        }
      });
    }
  }

  /**
   * Created once when the class loads and handed to every NumberClass constructor, so all number
   * types share one builder and one set of filtering rules.
   */
  private static NumberClassMemberBuilder BUILDER = new NumberClassMemberBuilder();

  /**
   * The Java class decides both the reflected members and the target type used by castInto.
   */
  public NumberClass(Class<T> theJavaclass, IIvyScriptClassRepository classLoader)
  {
    super(theJavaclass, BUILDER, classLoader);
  }

  /**
   * Reports the Java class's simple name, e.g. "NumberClass: Integer"; when there is no Java class
   * the superclass text is used.
   */
  @Override
  public @SuppressWarnings("nls") String toString()
  {
    if (getJavaClass() != null)
    {
      return new StringBuilder("NumberClass: ").append(getJavaClass().getSimpleName()).toString();
    }
    return super.toString();
  }

  /**
   * Null and values that are already instances of this class are returned as they are. Any other
   * Number is converted to this class's Java type: for example, casting a Double into the Integer
   * class takes the first branch and returns NumberUtil.intValue of it. Non-numbers raise
   * IvyScriptCastException. A Java type outside the eight listed raises IllegalArgumentException.
   */
  @Override
  public Object castInto(Object castee) throws IvyScriptCastException
  {
    if (castee == null || isInstance(castee))
    {
      return castee;
    }
    if (castee instanceof Number)
    {
      Number numberToCast = (Number) castee;
      Class<?> targetClass = getJavaClass();

      // The branch is chosen by the target Java class only, never by the source type; each wrapper
      // class matches at most one branch, so the order has no effect on the result.
      if (Integer.class.equals(targetClass))
      {
        return NumberUtil.intValue(numberToCast);
      }
      else if (Float.class.equals(targetClass))
      {
        return NumberUtil.floatValue(numberToCast);
      }
      else if (Short.class.equals(targetClass))
      {
        return NumberUtil.shortValue(numberToCast);
      }
      else if (Byte.class.equals(targetClass))
      {
        return NumberUtil.byteValue(numberToCast);
      }
      else if (Long.class.equals(targetClass))
      {
        return NumberUtil.longValue(numberToCast);
      }
      else if (Double.class.equals(targetClass))
      {
        return NumberUtil.doubleValue(numberToCast);
      }
      else if (BigInteger.class.equals(targetClass))
      {
        return NumberUtil.bigIntegerValue(numberToCast);
      }
      else if (BigDecimal.class.equals(targetClass))
      {
        return NumberUtil.bigDecimalValue(numberToCast);
      }
      else
      {
        throw new IllegalArgumentException("Unknown (source) number type: " + castee + ", don't know how to cast");
      }
    }
    else
    {
      throw new IvyScriptCastException(castee, this);
    }
  }

  /**
   * Same class, a null class or the null type are always assignable. Among number classes,
   * autoCastNumbers allows any pair. Without it, Java assignability decides: a Number-backed class
   * accepts the Integer class, but a Long-backed class does not accept it.
   */
  @Override
  public boolean isAssigneableFrom(IIvyClass<?> isItem, boolean autoCastNumbers)
  {
    if (isItem == this || isItem == null || isItem instanceof NullClass)
    {
      return true;
    }
    if (isItem instanceof NumberClass)
    {
      return autoCastNumbers ? true : getJavaClass().isAssignableFrom(isItem.getJavaClass());
    }
    // A non-number class with no Java class behind it is accepted. Every other non-number class is
    // refused.
    if (isItem.getJavaClass() == null)
    {
      return true;
    }
    return false;
  }
}
