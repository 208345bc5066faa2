package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.IvyTypeChecker;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

/**
 * <p>
 * Exceptions for failed invocations of Java classes
 * can be possibly wrapped into different special exceptions
 * within the Ivy Script layer.
 * </p>
 * 
 */
@SuppressWarnings("serial")
public class IvyScriptInvocationException extends IvyScriptException {

	public IvyScriptInvocationException()
  {
    super();
  }

  public IvyScriptInvocationException(String comment)
  {
    super(comment);
  }

  public IvyScriptInvocationException(Throwable cause)
  {
    super(cause);
  }

  public IvyScriptInvocationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  
  /**
   * Gets the type name for an object to print in error messages
   * @param object type
   */
  static String typeNameFor(Object object)
  {
	  // Null prints as "null", so messages and argument lists don't throw on null arguments.
	  if (object == null)
	  {
		  return "null";
	  }
	  // Non-native objects, and Ivy List and Tuple even though they are native, take their name
	  // from MetaType. Other native objects use the simple Java class name.
	  if (!IvyTypeChecker.isIvyNativeObject(object) ||
			  object instanceof List ||
			  object instanceof Tuple)
	  {
		  return MetaType.forObject(object).getName();
	  }
	  return object.getClass().getSimpleName();
  }
  

  /**
   * Creates a new argument list string for an object array
   * @param arguments Java objects
   * @return list of comma separated argument names in the form
   * ([arg1][,arg2][,...])
   */
  static String createArgTypeList(Object[] arguments)
  {
    // Null and empty arrays both give "()". Example: three arguments give "(A,B,C)",
    // comma-separated with no spaces.
    if (arguments == null || arguments.length == 0)
    {
      return "()";
    }
    StringBuilder sb = new StringBuilder();
    sb.append('(');
    boolean first = true;
    for (Object argument : arguments)
    {
      if (first)
      {
        first = false;
      }
      else
      {
        sb.append(',');
      }
      sb.append(typeNameFor(argument));
    }
    sb.append(')');
    return sb.toString();
  }
}
