/*
 * Reports that a non-static method was called where only static members are reachable. Callers
 * either pass the argument types directly or pass the actual argument values plus a class
 * repository, which supplies each argument's script class. Both paths format the message from the
 * method name, an argument description and the class name.
 */
package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when trying to access an instance method in a static context.
 */
@SuppressWarnings("nls")
public class IvyScriptStaticMethodAccessException extends IvyScriptInvocationException
{
  private final IIvyClass<?> fIvyClass;
  private final String fMethodName;
  /**
   * Not final because the value-based constructor fills it only when arguments is non-null;
   * otherwise getArgumentTypes returns null.
   */
  private List<IIvyClass<?>> fArgTypes;

  public IvyScriptStaticMethodAccessException(IIvyClass<?> ivyClass, String methodName)
  {
    // Delegates with an empty list, so getArgumentTypes returns an empty list here rather than
    // null.
    this(ivyClass, methodName, new ArrayList<>());
  }
  
  public IvyScriptStaticMethodAccessException(IIvyClass<?> ivyClass, String methodName,
          List<IIvyClass<?>> argTypes)
  {
    super(MessageFormat.format("Non-static method {0}{1} of class {2} cannot be accessed in a static context",
            methodName,
            StaticHelper.getArgumentDescription(argTypes, true, false),
            ivyClass.getName()));
    this.fIvyClass = ivyClass;
    this.fMethodName = methodName;
    this.fArgTypes = argTypes;
  }

  public IvyScriptStaticMethodAccessException(IIvyClass<?> ivyClass, String methodName,
          Object[] arguments, IIvyScriptClassRepository repository)
  {
    // The message is formatted from the raw argument values, before the repository is consulted
    // for their types.
    super(MessageFormat.format("Non-static method {0}{1} of class {2} cannot be accessed in a static context",
            methodName,
            createArgTypeList(arguments),
            ivyClass.getName()));
    this.fIvyClass = ivyClass;
    this.fMethodName = methodName;
    if (arguments != null)
    {
      fArgTypes = new ArrayList<IIvyClass<?>>(arguments.length);
      for (Object arg : arguments)
      {
        // One lookup per argument keeps the list in argument order; repository must be non-null
        // whenever arguments is.
        fArgTypes.add(repository.getIvyClassOf(arg));
      }
    }
  }

  public IIvyClass<?> getDefiningClass()
  {
    return fIvyClass;
  }

  public String getMethodName()
  {
    return fMethodName;
  }

  public List<IIvyClass<?>> getArgumentTypes()
  {
    return fArgTypes;
  }
}
