package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Exception notifies if the composite class does not have the
 * appropriate constructor. Example constructor.
 * 
 */
@SuppressWarnings("serial")
public class IvyScriptConstructorNotFoundException extends IvyScriptInvocationException
{
  private final IIvyClass<?> fIvyClass;
  private List<IIvyClass<?>> fArgTypes;

  /**
   * Creates new constructor not found exception
   * for default (no parameter) constructor
   * @param ivyClass
   *          class of which the constructor was not found
   */
  public IvyScriptConstructorNotFoundException(IIvyClass<?> ivyClass)
  {
    // fArgTypes stays null for the default-constructor case rather than becoming an empty list.
    super(MessageFormat.format("Default constructor for class {0} not found", ivyClass.getName()));
    fIvyClass = ivyClass;
  }

  /**
   * Creates new constructor not found exception
   * for constructor with parameter
   * @param ivyClass
   *          class of which the constructor was not found
   * @param argTypes
   *          argument list of the constructor which was not found
   */
  public IvyScriptConstructorNotFoundException(IIvyClass<?> ivyClass, List<IIvyClass<?>> argTypes)
  {
    super(MessageFormat.format("Constructor {0}{1} not found", ivyClass.getName(), 
        StaticHelper.getArgumentDescription(argTypes, true, false)));     
    fIvyClass = ivyClass;
    // The argument list is stored as given.
    fArgTypes = argTypes;
  }

  public IvyScriptConstructorNotFoundException(IIvyClass<?> ivyClass, Object[] arguments, IIvyScriptClassRepository repository)
  {
    // The message comes from the argument objects through createArgTypeList, so null or empty
    // arguments give "()".
    super(MessageFormat.format("Constructor {0}{1} not found", ivyClass.getName(), createArgTypeList(arguments)));     
    fIvyClass = ivyClass;
    // With null arguments fArgTypes stays null; an empty array gives an empty list.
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
   * @return Class in which the constructor should have been found
   */
  public IIvyClass<?> getDefiningClass()
  {
    return fIvyClass;
  }

  /**
   * @return Arguments of the constructor which should have been found
   */
  public List<IIvyClass<?>> getArgumentTypes()
  {
    return fArgTypes;
  }

}
