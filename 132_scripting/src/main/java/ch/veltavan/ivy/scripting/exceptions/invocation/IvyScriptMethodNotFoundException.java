/*
 * Reports that no method with a given name and argument types was found on a script class. Callers
 * either pass the argument types directly or pass the actual argument values plus a class
 * repository, which supplies each argument's script class. Both paths build the message from the
 * method name, an argument description, the class name and the class loader of the backing Java
 * class.
 */
package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("nls")
public class IvyScriptMethodNotFoundException extends IvyScriptInvocationException
{
  private final IIvyClass<?> fIvyClass;
  private final String fMethodName;
  /**
   * Not final because the value-based constructor fills it only when arguments is non-null;
   * otherwise getArgumentTypes returns null.
   */
  private List<IIvyClass<?>> fArgTypes;

  public IvyScriptMethodNotFoundException(IIvyClass<?> ivyClass, String methodName)
  {
    // Delegates with an empty list, so getArgumentTypes returns an empty list here rather than
    // null.
    this(ivyClass, methodName, new ArrayList<>());
  }

  public IvyScriptMethodNotFoundException(IIvyClass<?> ivyClass, String methodName,
          List<IIvyClass<?>> argTypes)
  {
    super(MessageFormat.format("Method {0}{1} for class {2} of classloader {3} not found", methodName,
            StaticHelper.getArgumentDescription(argTypes, true, false), ivyClass.getName(), ivyClass.getJavaClass() == null ? "none" : ivyClass.getJavaClass().getClassLoader()));
    this.fIvyClass = ivyClass;
    this.fMethodName = methodName;
    this.fArgTypes = argTypes;
  }
  
  public IvyScriptMethodNotFoundException(IIvyClass<?> ivyClass, String methodName, Object[] arguments,
          IIvyScriptClassRepository repository)
  {
    // The message is formatted from the raw argument values, before the repository is consulted
    // for their types.
    super(MessageFormat.format("Method {0}{1} for class {2} of classloader {3} not found", methodName,
            createArgTypeList(arguments), ivyClass.getName(), ivyClass.getJavaClass() == null ? "none" : ivyClass.getJavaClass().getClassLoader()));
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
