package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Exception thrown if an IvyFunction was not found during
 * search in a composite class. 
 * Example if "person.body.getHight()" was notified
 * but the "body" class does not offer this function.
 * <p>
 * If a method is not found, is a pre-condition that the 
 * method is never call
 * </p>
 * 
 */
@SuppressWarnings("serial")
public class IvyScriptFunctionNotFoundException extends IvyScriptInvocationException
{
  private final String fFunctionName;
  private List<IIvyClass<?>> fArgTypes;

  /**
   * Creates Function not found exception
   * for method without parameter
   * @param functionName
   *          name of function which should have been found
   */
  public IvyScriptFunctionNotFoundException(String functionName)
  {
    // A fresh empty list is passed, so getArgumentTypes never returns null for this constructor.
    this(functionName, new ArrayList<IIvyClass<?>>());
  }

  /**
   * Creates method not found exception
   * for method with parameter
   * @param functionName
   *          name of method which should have been found
   * @param argTypes
   *          Argument list of method which should have been found
   */
  public IvyScriptFunctionNotFoundException(String functionName, List<IIvyClass<?>> argTypes)
  {
    super(MessageFormat.format("Function {0}{1} not found", functionName, StaticHelper.getArgumentDescription(argTypes, true, false)));
    fFunctionName = functionName;
    // argTypes is stored as given.
    fArgTypes = argTypes;
  }
  
  public IvyScriptFunctionNotFoundException(String functionName, Object[] arguments, IIvyScriptClassRepository repository)
  {
    // Example: arguments of types A and B give "Function f(A,B) not found". A null argument
    // appears as "null", and null or empty arguments give "()".
    super(MessageFormat.format("Function {0}{1} not found", functionName, createArgTypeList(arguments)));
    fFunctionName = functionName;
    // fArgTypes stays null when arguments is null, unlike the no-argument constructor, which sets
    // an empty list.
    if (arguments != null)
    {
      fArgTypes = new ArrayList<IIvyClass<?>>(arguments.length);
      for (Object arg : arguments)
      {
        // There is one entry per argument, in order, including null arguments, each resolved by
        // the repository.
        fArgTypes.add(repository.getIvyClassOf(arg));
      }
    }
  }

  /**
   * @return Name of method which should have been found
   */
  public String getMethodName()
  {
    return fFunctionName;
  }

  /**
   * @return Arguments of method which should have been found
   */
  public List<IIvyClass<?>> getArgumentTypes()
  {
    return fArgTypes;
  }
}
