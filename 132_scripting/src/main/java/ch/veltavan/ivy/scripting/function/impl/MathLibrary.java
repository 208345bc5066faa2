/*
 * Provides the script library named "Math": it builds a fixed set of numeric functions and finds
 * the right one for a call from the function name and the argument types. The constructor creates
 * each function with the IvyMathFunction builder. Each function gets the shared number type for
 * its arguments and its return value, one help text constant, and a lambda that casts its Object
 * arguments to Number and hands them to IvyMath or java.lang.Math. Once built, the list is frozen
 * and indexed into a map keyed by name, with the argument count appended for functions taking
 * other than one argument, except max and min. getFunction rebuilds the same key from a call's
 * argument types, so both key rules must stay in step.
 */
package ch.veltavan.ivy.scripting.function.impl;

import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.NullHelpText;
import ch.veltavan.ivy.scripting.objects.util.IvyMath;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.NumberClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Instances are filled completely in the constructor and afterwards only read; no method changes
 * functions or functionMap after initFunctions returns.
 */
public class MathLibrary implements IIvyFunctionLibrary
{
  /**
   * The help text constants are built once when the class loads, each by chaining HelpTextBuilder
   * calls and turning the result into a String with getHelpText. Each constant is passed to
   * exactly one function's description below.
   */
  private static final String ATAN_HELPTEXT =
          new HelpTextBuilder("Returns the arc tangent of an angle.")
                  .addParameter("angle", "the angle in radians")
                  .addReturns("the trigonometric arc tangent of the argument")
                  .getHelpText();

  private static final String ACOS_HELPTEXT =
          new HelpTextBuilder("Returns the arc cosine of an angle.")
                  .addParameter("angle", "the angle in radians")
                  .addReturns("the trigonometric arc cosine of the argument")
                  .getHelpText();

  private static final String ASIN_HELPTEXT =
          new HelpTextBuilder("Returns the arc sine of an angle.")
                  .addParameter("angle", "the angle in radians")
                  .addReturns("the trigonometric arc sine of the argument")
                  .getHelpText();

  private static final String TAN_HELPTEXT =
          new HelpTextBuilder("Returns the trigonometric tangent of an angle.")
                  .addParameter("angle", "the angle in radians")
                  .addReturns("the trigonometric tangent of the argument")
                  .getHelpText();

  private static final String COS_HELPTEXT =
          new HelpTextBuilder("Returns the trigonometric cosine of an angle.")
                  .addParameter("angle", "the angle in radians")
                  .addReturns("the trigonometric cosine of the argument")
                  .getHelpText();

  private static final String SIN_HELPTEXT =
          new HelpTextBuilder("Returns the trigonometric sine of an angle.")
                  .addParameter("angle", "the angle in radians")
                  .addReturns("the trigonometric sine of the argument")
                  .getHelpText();

  private static final String TRUNC_HELPTEXT =
          new HelpTextBuilder("Truncates the given argument.")
                  .addParameter("x", "the argument")
                  .addExample("trunc(1)==1")
                  .addExample("trunc(1.1)==1")
                  .addExample("trunc(1.9)==1")
                  .addExample("trunc(-1)==1")
                  .addExample("trunc(-1.9)==-1")
                  .addReturns("truncated value of the given argument")
                  .getHelpText();

  private static final String SQRT_HELPTEXT =
          new HelpTextBuilder("Returns the square root of the argument.")
                  .addParameter("x", "the argument")
                  .addReturns("the square root of the argument")
                  .getHelpText();

  /**
   * Used by the two-argument round overload, which is stored under the key round2.
   */
  private static final String ROUND_PREC_HELPTEXT =
          new HelpTextBuilder("Rounds the given argument with the given precision.")
                  .addParameter("x", "the value to round")
                  .addParameter("precision", "the precision")
                  .addExample("round(1.3214, 2)==1.32")
                  .addExample("round(1.199234, 1)==1,2")
                  .addReturns("rounded value")
                  .getHelpText();

  private static final String ROUND_HELPTEXT =
          new HelpTextBuilder("Rounds the given argument.")
                  .addParameter("x", "the value to round")
                  .addReturns("rounded value of x")
                  .addExample("round(1.0)==1")
                  .addExample("round(1.1)==1")
                  .addExample("round(1.4)==1")
                  .addExample("round(1.5)==2")
                  .addExample("round(1.6)==2")
                  .addExample("round(-1.0)==1")
                  .addExample("round(-1.1)==1")
                  .addExample("round(-1.4)==1")
                  .addExample("round(-1.5)==1")
                  .addExample("round(-1.6)==2")
                  .getHelpText();

  private static final String MIN_HELPTEXT =
          new HelpTextBuilder("Returns the smaller value of the given arguments.")
                  .addParameter("x1", "the first argument")
                  .addParameter("x2", "the second argument")
                  .addReturns("the smaller value of the given arguments")
                  .getHelpText();

  private static final String MAX_HELPTEXT =
          new HelpTextBuilder("Returns the greater value of the given arguments.")
                  .addParameter("x1", "the first argument")
                  .addParameter("x2", "the second argument")
                  .addReturns("the greater value of the given arguments")
                  .getHelpText();

  private static final String LOG_HELPTEXT =
          new HelpTextBuilder("Logarithm of x to the basis of 10.")
                  .addParameter("x", "the argument")
                  .addReturns("logarithm of x to the basis of 10")
                  .getHelpText();

  private static final String LN_HELPTEXT =
          new HelpTextBuilder("(Natural) logarithm of x to the basis of e.")
                  .addParameter("x", "the argument")
                  .addReturns("(natural) logarithm of x to the basis of e")
                  .getHelpText();

  private static final String FLOOR_HELPTEXT =
          new HelpTextBuilder("Returns the largest (closest to positive infinity) number value that is less than or equal to the argument and"
                  + " is equal to a mathematical integer.")
                  .addParameter("x", "the argument")
                  .addReturns("the largest (closest to positive infinity) number value that is less than or equal to the argument and"
                          + " is equal to a mathematical integer")
                  .getHelpText();

  private static final String EXP_HELPTEXT =
          new HelpTextBuilder("Returns e^x.")
                  .addParameter("x", "the argument")
                  .addReturns("e^x")
                  .getHelpText();

  private static final String DIV_HELPTEXT =
          new HelpTextBuilder("Divides x through y with the given precision.")
                  .addParameter("x", "the dividend")
                  .addParameter("y", "the divisor")
                  .addParameter("precision", "the precision")
                  .addReturns("quotient of x divided through y with the given precision")
                  .getHelpText();

  private static final String CEIL_HELPTEXT =
          new HelpTextBuilder("Returns the smallest (closest to negative infinity) number that is greater or equal to the argument "
                  + "and that is a mathematical integer.")
                  .addParameter("x", "the argument")
                  .addReturns("the smallest (closest to negative infinity) number that is greater or equal to the argument"
                          + " and that is a mathematical integer")
                  .getHelpText();

  /**
   * The third example follows from 3 = binary 011 and 5 = binary 101, whose XOR is binary 110 = 6.
   */
  private static final String BITWISE_XOR_HELPTEXT =
          new HelpTextBuilder("Computes the bitwise XOR of the two arguments.")
                  .addParameter("number1", "the first argument")
                  .addParameter("number2", "the second argument")
                  .addReturns("bitwise XOR of the two arguments")
                  .addExample("bitwiseXOR(0,0)==0")
                  .addExample("bitwiseXOR(1,0)==1")
                  .addExample("bitwiseXOR(3,5)==6")
                  .getHelpText();

  private static final String ABS_HELPTEXT =
          new HelpTextBuilder("Returns the absolute value of x.")
                  .addParameter("x", "the value to get the absolute value of")
                  .addReturns("absolute value of x")
                  .addExample("abs(-1)==1")
                  .addExample("abs(1)==1")
                  .getHelpText();

  /**
   * Made unmodifiable at the end of initFunctions; getFunctions hands out this same list, so
   * callers cannot change the set of registered functions.
   */
  private List<IIvyFunction> functions;
  /**
   * The single type used as every return type and every argument type, and also as the filter in
   * getFunction that rejects non-number arguments.
   */
  private final NumberClass<Number> numberClass;
  /**
   * Lookup index from key to function. Keys are the bare name for one-argument functions and for
   * max and min, otherwise the name followed by the argument count, for example round2, div3 or
   * bitwiseXOR2.
   */
  private final HashMap<String, IIvyFunction> functionMap = new HashMap<>();

  public MathLibrary(NumberClass<Number> numberClass)
  {
    this.numberClass = numberClass;

    // initFunctions reads numberClass, so the field must be assigned before this call or every
    // argument type list would hold null.
    initFunctions();
  }

  private void initFunctions()
  {
    // Argument type lists for one, two and three number parameters; each list instance is passed
    // to every function of that arity.
    List<IIvyClass<?>> oneArg = new ArrayList<>(1);
    oneArg.add(numberClass);
    List<IIvyClass<?>> twoArg = new ArrayList<>(2);
    twoArg.add(numberClass);
    twoArg.add(numberClass);
    List<IIvyClass<?>> threeArg = new ArrayList<>(2);
    threeArg.add(numberClass);
    threeArg.add(numberClass);
    threeArg.add(numberClass);

    // The initial capacity of 20 matches the twenty functions added below.
    functions = new ArrayList<>(20);

    // Each entry uses the same builder chain: name, return type, argument types, help text, then
    // an implementation lambda that gets the call's arguments as an Object array. The lambdas cast
    // to Number without checking and rely on getFunction having checked the argument types.
    functions.add(IvyMathFunction.create("abs")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(ABS_HELPTEXT)
            .implementation((args) -> IvyMath.abs((Number)args[0]))
            .toIvyMathFunction()
            );

    // Both operands are cut to int by intValue before the XOR, so fractions are dropped:
    // bitwiseXOR(3.7, 5) computes 3 ^ 5 = 6. The result is an autoboxed Integer.
    functions.add(IvyMathFunction.create("bitwiseXOR")
            .returnType(this.numberClass)
            .argumentTypes(twoArg)
            .description(BITWISE_XOR_HELPTEXT)
            .implementation((args) -> ((Number)args[0]).intValue() ^ ((Number)args[1]).intValue())
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("ceil")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(CEIL_HELPTEXT)
            .implementation((args) -> IvyMath.ceil((Number)args[0]))
            .toIvyMathFunction()
            );

    // The third argument is the precision and is cut with intValue, so 2.9 becomes 2. With three
    // argument types this function is stored and looked up under div3.
    functions.add(IvyMathFunction.create("div")
            .returnType(this.numberClass)
            .argumentTypes(threeArg)
            .description(DIV_HELPTEXT)
            .implementation((args) -> IvyMath.divideFixed((Number) args[0], (Number) args[1], ((Number) args[2]).intValue()))
            .toIvyMathFunction()
            );

    // This and the other java.lang.Math based functions convert the argument to double first and
    // return a Double. Inputs outside the function's domain follow Math: sqrt(-1) gives NaN and
    // ln(0) gives negative infinity.
    functions.add(IvyMathFunction.create("exp")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(EXP_HELPTEXT)
            .implementation((args) -> Math.exp(((Number) args[0]).doubleValue()))
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("floor")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(FLOOR_HELPTEXT)
            .implementation((args) -> IvyMath.floor((Number)args[0]))
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("ln")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(LN_HELPTEXT)
            .implementation((args) -> Math.log(((Number) args[0]).doubleValue()))
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("log")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(LOG_HELPTEXT)
            .implementation((args) -> Math.log10(((Number) args[0]).doubleValue()))
            .toIvyMathFunction()
            );

    // Declared with two number arguments but marked as varargs. Its map key stays plain max, so
    // getFunction finds it for any non-empty argument count.
    functions.add(IvyMathFunction.create("max")
            .returnType(this.numberClass)
            .argumentTypes(twoArg)
            .description(MAX_HELPTEXT)
            .implementation(MathLibrary::max)
            .hasVarArgs()
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("min")
            .returnType(this.numberClass)
            .argumentTypes(twoArg)
            .description(MIN_HELPTEXT)
            .implementation(MathLibrary::min)
            .hasVarArgs()
            .toIvyMathFunction()
            );

    // round is registered twice with different arities. This one-argument version keeps the key
    // round, and the two-argument version below becomes round2, so neither overwrites the other in
    // functionMap.
    functions.add(IvyMathFunction.create("round")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(ROUND_HELPTEXT)
            .implementation((args) -> IvyMath.round((Number)args[0]))
            .toIvyMathFunction()
            );

    // The precision is cut to int with intValue before IvyMath.round is called, so round(x, 1.8)
    // uses precision 1.
    functions.add(IvyMathFunction.create("round")
            .returnType(this.numberClass)
            .argumentTypes(twoArg)
            .description(ROUND_PREC_HELPTEXT)
            .implementation((args) -> IvyMath.round((Number)args[0], ((Number)args[1]).intValue()))
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("sqrt")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(SQRT_HELPTEXT)
            .implementation((args) -> Math.sqrt(((Number) args[0]).doubleValue()))
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("trunc")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(TRUNC_HELPTEXT)
            .implementation((args) -> IvyMath.trunc((Number) args[0]))
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("sin")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(SIN_HELPTEXT)
            .implementation((args) -> Math.sin(((Number) args[0]).doubleValue()))
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("cos")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(COS_HELPTEXT)
            .implementation((args) -> Math.cos(((Number) args[0]).doubleValue()))
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("tan")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(TAN_HELPTEXT)
            .implementation((args) -> Math.tan(((Number) args[0]).doubleValue()))
            .toIvyMathFunction()
            );

    // asin and acos return NaN for arguments outside the range -1 to 1, as Math does.
    functions.add(IvyMathFunction.create("asin")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(ASIN_HELPTEXT)
            .implementation((args) -> Math.asin(((Number) args[0]).doubleValue()))
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("acos")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(ACOS_HELPTEXT)
            .implementation((args) -> Math.acos(((Number) args[0]).doubleValue()))
            .toIvyMathFunction()
            );

    functions.add(IvyMathFunction.create("atan")
            .returnType(this.numberClass)
            .argumentTypes(oneArg)
            .description(ATAN_HELPTEXT)
            .implementation((args) -> Math.atan(((Number) args[0]).doubleValue()))
            .toIvyMathFunction()
            );

    // The list is frozen before indexing, so the map and getFunctions share the same function
    // objects.
    functions = Collections.unmodifiableList(functions);
    for (IIvyFunction func : functions)
    {
      String key = func.getName();
      // This key rule must match the lookup in getFunction: max and min keep the bare name even
      // though they declare two argument types.
      int argCount = func.getArgumentTypes().size();
      if (argCount != 1 && !"max".equals(func.getName()) && !"min".equals(func.getName()))
      {
        // For example, div with three argument types gets the key div3, and the two-argument round
        // gets round2.
        key += argCount;
      }
      // A later function with the same key would replace an earlier one. The current names and
      // arities give twenty distinct keys, so nothing is lost.
      functionMap.put(key, func);
    }
  }

  @Override
  public String getName()
  {
    return "Math";
  }

  /**
   * Returns null when any argument type is not assignable to the number type, or when nothing is
   * stored under the key derived from the name and the argument count.
   */
  @Override
  public IIvyFunction getFunction(String functionName, List<IIvyClass<?>> argumentTypes)
  {
    // only number arguments are allowed
    for (IIvyClass<?> type : argumentTypes)
    {
      // One non-number argument is enough to reject the whole call, even if a function of that
      // name exists.
      if (!this.numberClass.isAssigneableFrom(type, true))
      {
        return null;
      }
    }
    // A single argument, or any non-empty argument list for max or min, looks up the bare name.
    // For example, max with five numbers finds max, and round with one number finds round.
    if ((argumentTypes.size() == 1)
            || (!argumentTypes.isEmpty() && ("max".equals(functionName) || "min".equals(functionName))))
    {
      return functionMap.get(functionName);
    }
    // Other counts append the size: round with two numbers looks up round2. An empty list also
    // reaches this line and builds a key ending in 0, which is never stored, so the result is
    // null.
    return functionMap.get(functionName + String.valueOf(argumentTypes.size()));
  }

  @Override
  public List<IIvyFunction> getFunctions()
  {
    return functions;
  }

  @Override
  public String getHelpText(IConfigurableHelpTextProvider callback)
  {
    // Library-level help comes from NullHelpText and the callback is ignored; per-function help
    // lives in each function's description.
    return NullHelpText.getHelpText();
  }

  /**
   * A linear scan that starts from the first argument and replaces the current result only when
   * IvyMath.compare reports it as smaller than the next value, so among equal values the earliest
   * one wins. For max(3, 7, 5), 3 is replaced by 7 and 5 does not replace 7, giving 7. At least
   * one argument is required, because args[0] is read unconditionally.
   */
  private static Object max(Object[] args)
  {
    Number result = (Number) args[0];
    for (int i = 1; i < args.length; ++i)
    {
      Number next = (Number) args[i];
      if (IvyMath.compare(result, next) < 0)
      {
        result = next;
      }
    }
    return result;
  }

  /**
   * Mirrors max but replaces the current result only when it compares greater than the next value.
   * For min(4, 2, 2), 4 is replaced by the first 2, and the second 2 compares equal, so the first
   * 2 is returned. A non-Number argument fails with a ClassCastException at the cast.
   */
  private static Object min(Object[] args)
  {
    Number result = (Number) args[0];
    for (int i = 1; i < args.length; ++i)
    {
      Number next = (Number) args[i];
      if (IvyMath.compare(result, next) > 0)
      {
        result = next;
      }
    }
    return result;
  }
}
