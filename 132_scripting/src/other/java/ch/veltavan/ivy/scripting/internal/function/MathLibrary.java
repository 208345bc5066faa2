/*
 * Builds a fixed set of numeric script functions, each an anonymous subclass that casts its
 * arguments to Number and delegates to IvyMath or java.lang.Math. The constructor fills the list
 * once and then wraps it read-only. It also indexes every function in a map keyed by name, with
 * the argument count appended when that count is not one; min and max are the exception, since
 * they are variadic. Lookup first rejects any argument type the number class does not accept. It
 * then rebuilds the same kind of key from the call's name and argument count, so registration and
 * lookup must agree on the key rule.
 */
package ch.veltavan.ivy.scripting.internal.function;

import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.function.impl.IvyFunction;
import ch.veltavan.ivy.scripting.internal.types.NumberClass;
import ch.veltavan.ivy.scripting.objects.util.IvyMath;
import ch.veltavan.ivy.scripting.restricted.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.restricted.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.restricted.help.NullHelpText;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Contains all basic mathematical functions on Ivy numbers. All functions of the lib are in lowercase.
 */
public class MathLibrary implements IIvyFunctionLibrary
{

  // immutable members
  private List<IIvyFunction> functions;

  /**
   * Number class used as the return type and as every parameter type; all arguments are checked
   * against it at lookup.
   */
  private NumberClass<Number> numberClass;

  /**
   * Keys are the plain name for one-argument functions and for max/min, otherwise the name plus
   * the argument count, e.g. "round2" or "div3".
   */
  private HashMap<String, IIvyFunction> functionMap = new HashMap<String, IIvyFunction>();

  /**
   * Create the mathemathical library.
   * @param _numberClass The number class used for return values and argument types.
   */
  public MathLibrary(NumberClass<Number> _numberClass)
  {
    // Precondition that the class wraps java.lang.Number, since every invokeImpl casts its
    // arguments to Number; this is checked only when assertions are enabled.
    assert _numberClass.getJavaClass() == Number.class;
    numberClass = _numberClass;
    initFunctions();
  }

  private void initFunctions()
  {
    // Shared parameter-type lists for one, two and three Number arguments; every function of the
    // same arity reuses the same list instance.
    List<IIvyClass<?>> oneArg = new ArrayList<IIvyClass<?>>(1);
    oneArg.add(numberClass);
    List<IIvyClass<?>> twoArg = new ArrayList<IIvyClass<?>>(2);
    twoArg.add(numberClass);
    twoArg.add(numberClass);
    List<IIvyClass<?>> threeArg = new ArrayList<IIvyClass<?>>(2);
    threeArg.add(numberClass);
    threeArg.add(numberClass);
    threeArg.add(numberClass);
    functions = new ArrayList<IIvyFunction>(20);
    functions.add(new IvyMathFunction("abs", numberClass, oneArg, new HelpTextBuilder(
            "Returns the absolute value of x.").addParameter("x", "the value to get the absolute value of")
            .addReturns("absolute value of x").addExample("abs(-1)==1").addExample("abs(1)==1").getHelpText())
    {
      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return IvyMath.abs((Number) arguments[0]);
      }
    });
    functions.add(new IvyMathFunction("bitwiseXOR", numberClass, twoArg, new HelpTextBuilder(
            "Computes the bitwise XOR of the two arguments.").addParameter("number1", "the first argument")
            .addParameter("number2", "the second argument").addReturns("bitwise XOR of the two arguments").addExample(
                    "bitwiseXOR(0,0)==0").addExample("bitwiseXOR(1,0)==1").addExample("bitwiseXOR(3,5)==6")
            .getHelpText())
    {
      @Override
      public Object invokeImpl(Object[] arguments)
      {
        // Both operands are truncated to int before the XOR, and the result is boxed as Integer,
        // e.g. 3 (011) ^ 5 (101) gives 6 (110).
        return (((Number) arguments[0]).intValue()) ^ ((Number) arguments[1]).intValue();
      }
    });
    functions.add(new IvyMathFunction("ceil", numberClass, oneArg, new HelpTextBuilder(
            "Returns the smallest (closest to negative infinity) number that is greater or equal to the argument "
                    + "and that is a mathematical integer.").addParameter("x", "the argument").addReturns(
                    "the smallest (closest to negative infinity) number that is greater or equal to the argument "
                            + "and that is a mathematical integer").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return IvyMath.ceil((Number) arguments[0]);
      }
    });
    functions.add(new IvyMathFunction("div", numberClass, threeArg, new HelpTextBuilder(
            "Divides x through y with the given precision.").addParameter("x", "the dividend").addParameter("y",
                    "the divisor").addParameter("precision", "the precision").addReturns(
                    "quotient of x divided through y with the given precision").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        // The third argument is truncated to int and passed as the precision to
        // IvyMath.divideFixed.
        return IvyMath.divideFixed((Number) arguments[0], (Number) arguments[1],
                ((Number) arguments[2]).intValue());
      }
    });
    functions.add(new IvyMathFunction("exp", numberClass, oneArg, new HelpTextBuilder("Returns e^x.").addParameter(
            "x", "the argument").addReturns("e^x").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        // These functions convert the argument to double and return a boxed Double, so exact
        // decimal values are lost here.
        return Math.exp(((Number) arguments[0]).doubleValue());
      }
    });
    functions
            .add(new IvyMathFunction(
                    "floor",
                    numberClass,
                    oneArg,
                    new HelpTextBuilder(
                            "Returns the largest (closest to positive infinity) number value that is less than or equal "
                                    + "to the argument and is equal to a mathematical integer.").addParameter("x",
                            "the argument").addReturns(
                            "the largest (closest to positive infinity) number value that is less than or equal to "
                                    + "the argument and is equal to a mathematical integer").getHelpText())
            {

              @Override
              public Object invokeImpl(Object[] arguments)
              {
                return IvyMath.floor((Number) arguments[0]);
              }
            });
    functions.add(new IvyMathFunction("ln", numberClass, oneArg, new HelpTextBuilder(
            "(Natural) logarithm of x to the basis of e.").addParameter("x", "the argument").addReturns(
            "(natural) logarithm of x to the basis of e").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return Math.log(((Number) arguments[0]).doubleValue());
      }
    });
    functions.add(new IvyMathFunction("log", numberClass, oneArg, new HelpTextBuilder(
            "Logarithm of x to the basis of 10.").addParameter("x", "the argument").addReturns(
            "logarithm of x to the basis of 10").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return Math.log10(((Number) arguments[0]).doubleValue());
      }
    });
    functions.add(new IvyMathFunction("max", numberClass, twoArg, new HelpTextBuilder(
            "Returns the greater value of the given arguments.").addParameter("x1", "the first argument")
            .addParameter("x2", "the second argument").addReturns("the greater value of the given arguments")
            .getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        // A fold over all arguments, not just two, because isVarArgs allows more; e.g. max(3,7,5)
        // keeps 3, switches to 7, then keeps 7 since 7 is not less than 5.
        Number result = (Number) arguments[0];
        for (int i = 1; i < arguments.length; i++)
        {
          Number next = (Number) arguments[i];
          // Only a strictly greater value replaces the current one, so on a tie the earlier
          // argument is returned.
          if (IvyMath.compare(result, next) < 0)
          {
            result = next;
          }
        }
        return result;
      }

      // Marks this function as variadic; the map registers it under the plain name "max" so that
      // calls with any argument count above one reach it.
      @Override
      public boolean isVarArgs()
      {
        return true;
      }

    });
    functions.add(new IvyMathFunction("min", numberClass, twoArg, new HelpTextBuilder(
            "Returns the smaller value of the given arguments.").addParameter("x1", "the first argument")
            .addParameter("x2", "the second argument").addReturns("the smaller value of the given arguments")
            .getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        Number result = (Number) arguments[0];
        for (int i = 1; i < arguments.length; i++)
        {
          Number next = (Number) arguments[i];
          // The mirror of max: a strictly smaller value replaces the current one, so ties keep the
          // earlier argument.
          if (IvyMath.compare(result, next) > 0)
          {
            result = next;
          }
        }
        return result;
      }

      @Override
      public boolean isVarArgs()
      {
        return true;
      }

    });
    functions.add(new IvyMathFunction("round", numberClass, oneArg, new HelpTextBuilder(
            "Rounds the given argument.").addParameter("x", "the value to round").addReturns("rounded value of x")
            .addExample("round(1.0)==1").addExample("round(1.1)==1").addExample("round(1.4)==1").addExample(
                    "round(1.5)==2").addExample("round(1.6)==2").addExample("round(-1.0)==1").addExample(
                    "round(-1.1)==1").addExample("round(-1.4)==1").addExample("round(-1.5)==1").addExample(
                    "round(-1.6)==2").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return IvyMath.round((Number) arguments[0]);
      }
    });
    // Same name as the one-argument round; the map keeps the two apart as "round" and "round2".
    functions.add(new IvyMathFunction("round", numberClass, twoArg, new HelpTextBuilder(
            "Rounds the given argument with the given precision.").addParameter("x", "the value to round")
            .addParameter("precision", "the precision").addExample("round(1.3214, 2)==1.32").addExample(
                    "round(1.199234, 1)==1,2").addReturns("rounded value").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        // The precision argument is truncated to int before it reaches IvyMath.round.
        return IvyMath.round((Number) arguments[0], ((Number) arguments[1]).intValue());
      }
    });
    functions.add(new IvyMathFunction("sqrt", numberClass, oneArg, new HelpTextBuilder(
            "Returns the square root of the argument.").addParameter("x", "the argument").addReturns(
            "the square root of the argument").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return Math.sqrt(((Number) arguments[0]).doubleValue());
      }
    });
    functions.add(new IvyMathFunction("trunc", numberClass, oneArg, new HelpTextBuilder(
            "Truncates the given argument.").addParameter("x", "the argument").addExample("trunc(1)==1").addExample(
            "trunc(1.1)==1").addExample("trunc(1.9)==1").addExample("trunc(-1)==1").addExample("trunc(-1.9)==-1")
            .addReturns("truncated value of the given argument").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return IvyMath.trunc((Number) arguments[0]);
      }

    });
    functions.add(new IvyMathFunction("sin", numberClass, oneArg, new HelpTextBuilder(
            "Returns the trigonometric sine of an angle.").addParameter("angle", "the angle in radians").addReturns(
            "the trigonometric sine of the argument").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return Math.sin(((Number) arguments[0]).doubleValue());
      }
    });
    functions.add(new IvyMathFunction("cos", numberClass, oneArg, new HelpTextBuilder(
            "Returns the trigonometric cosine of an angle.").addParameter("angle", "the angle in radians").addReturns(
            "the trigonometric cosine of the argument").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return Math.cos(((Number) arguments[0]).doubleValue());
      }
    });
    functions.add(new IvyMathFunction("tan", numberClass, oneArg, new HelpTextBuilder(
            "Returns the trigonometric tangent of an angle.").addParameter("angle", "the angle in radians").addReturns(
            "the trigonometric tangent of the argument").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return Math.tan(((Number) arguments[0]).doubleValue());
      }
    });
    functions.add(new IvyMathFunction("asin", numberClass, oneArg, new HelpTextBuilder(
            "Returns the arc sine of an angle.").addParameter("angle", "the angle in radians").addReturns(
            "the trigonometric arc sine of the argument").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return Math.asin(((Number) arguments[0]).doubleValue());
      }
    });
    functions.add(new IvyMathFunction("acos", numberClass, oneArg, new HelpTextBuilder(
            "Returns the arc cosine of an angle.").addParameter("angle", "the angle in radians").addReturns(
            "the trigonometric arc cosine of the argument").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return Math.acos(((Number) arguments[0]).doubleValue());
      }
    });
    functions.add(new IvyMathFunction("atan", numberClass, oneArg, new HelpTextBuilder(
            "Returns the arc tangent of an angle.").addParameter("angle", "the angle in radians").addReturns(
            "the trigonometric arc tangent of the argument").getHelpText())
    {

      @Override
      public Object invokeImpl(Object[] arguments)
      {
        return Math.atan(((Number) arguments[0]).doubleValue());
      }
    });

    // The list is wrapped read-only before the map is built; getFunctions returns this same list,
    // so callers cannot change it.
    functions = Collections.unmodifiableList(functions);
    // create function map
    for (IIvyFunction func : functions)
    {
      String key = func.getName();
      int argCount = func.getArgumentTypes().size();
      // Key rule at registration: max and min always get the bare name, and other functions get
      // the count appended unless they take one argument. The lookup in getFunction must produce
      // the same key.
      if (argCount != 1 && !"max".equals(func.getName()) && !"min".equals(func.getName()))
      {
        key += argCount;
      }
      // Two functions with the same name and argument count would share a key, and the later put
      // would replace the earlier one.
      functionMap.put(key, func);
    }
  }

  @Override
  public String getName()
  {
    return "Math";
  }

  @Override
  public IIvyFunction getFunction(String functionName, List<IIvyClass<?>> argumentTypes)
  {
    // Test if all argument types are accepted by the macro.
    for (IIvyClass<?> type : argumentTypes)
    {
      // Any argument the number class does not accept ends the search at once with null; the map
      // is never consulted.
      if (!numberClass.isAssigneableFrom(type, true))
      {
        return null;
      }
    }

    String key = functionName;
    // Worked keys: sqrt(x) uses "sqrt"; round(x, 2) uses "round2"; max(a,b,c) uses "max"; a call
    // with no arguments always gets "0" appended, so max() looks up "max0" and finds nothing.
    if (argumentTypes.size() != 1
            && (argumentTypes.isEmpty() || (!"max".equals(functionName) && !"min".equals(functionName))))
    {
      key += argumentTypes.size();
    }
    // Null when no function is registered under the computed key, e.g. an unknown name or an
    // unsupported arity like "sqrt2".
    return functionMap.get(key);
  }

  @Override
  public List<IIvyFunction> getFunctions()
  {
    return functions;
  }

  @Override
  public List<IIvyFunction> getFunctions(VisibilityLevel visibilityLevel)
  {
    List<IIvyFunction> filteredFunctions = new ArrayList<IIvyFunction>();
    if (visibilityLevel == null)
    {
      // A null level is treated as NOVICE. The filter keeps every function whose level ordinal is
      // at least the requested one.
      visibilityLevel = VisibilityLevel.NOVICE;
    }
    for (IIvyFunction f : functions)
    {
      if (f.getVisibilityLevel().ordinal() >= visibilityLevel.ordinal())
      {
        filteredFunctions.add(f);
      }
    }
    return filteredFunctions;
  }

  @Override
  public String getHelpText(IConfigurableHelpTextProvider callback)
  {
    // there is currently no help for such libraries
    return NullHelpText.getHelpText();
  }

  /**
   * Shared base for the anonymous math functions; each subclass supplies only invokeImpl, and max
   * and min also override isVarArgs.
   */
  private abstract class IvyMathFunction extends IvyFunction
  {
    public IvyMathFunction(String name, IIvyClass<?> returnType, List<IIvyClass<?>> parameterTypes,
            String helpText)
    {
      // Every math function passes false for the fourth IvyFunction constructor flag, together
      // with its help text.
      super(name, returnType, parameterTypes, false, helpText);
    }

  }
}
