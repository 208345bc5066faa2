/*
 * Adds to a rich dialog panel's IvyScript class a method "invokeMethod" that calls a panel method
 * by name. It takes a String name and an Ivy list of arguments, converts the list to an array and
 * passes both to the panel API's callMethod. Java reflection failures become script invocation
 * exceptions. A call with no results returns the receiver, and a call with one result returns that
 * value.
 */
package ch.veltavan.ivy.richdialog.exec.internal.script;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.restricted.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyMethod;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

class RichDialogGenericInvokeIvyMethod extends IvyMethod
{
  /**
   * Built once from the first repository passed in, then shared by every later instance.
   */
  private static List<IIvyClass<?>> parameterTypes;

  RichDialogGenericInvokeIvyMethod(IIvyClass<?> ownerType, IIvyScriptClassRepository repository)
  {
    super(ownerType, "invokeMethod", repository.getObjectClass(), getParameterTypes(repository),
            VisibilityLevel.ADVANCED, new HelpTextBuilder("Invokes an interface method of this panel generically.")
                    .addParameter("methodName", "name of the method to invoke")
                    .addParameter("parameterObjects", "list of parameter objects for the method call").addReturns(
                            "the result of the call; <code>null</code> if method has return type void or does not return anything")
                    .getHelpText());
  }

  private static List<IIvyClass<?>> getParameterTypes(IIvyScriptClassRepository repository)
  {
    if (parameterTypes == null)
    {
      parameterTypes = Arrays.asList(repository.getStringClass(), repository.getObjectClass().getListClass());
    }
    return parameterTypes;
  }

  @Override
  public Object invokeImpl(Object receiver, Object[] arguments) throws IvyScriptMethodInvocationException
  {
    Object[] result = null;
    // A null receiver is reported with a NullPointerException cause and a non-panel receiver with
    // a ClassCastException cause, both wrapped before the panel API is touched.
    if (receiver == null)
    {
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, new NullPointerException());
    }
    if (!(receiver instanceof IRichDialogPanel))
    {
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, new ClassCastException(
              "Receiver must be a rich dialog panel"));
    }
    try
    {
      // arguments[0] is the method name and arguments[1] is the Ivy list, matching the declared
      // parameter order String, List.
      String target = (String)arguments[0];
      Object[] targetArgs = ((ch.veltavan.ivy.scripting.objects.List)arguments[1]).toArray();
      result = ((IRichDialogPanel)receiver).getPanelAPI().callMethod(target, targetArgs);
    }
    catch (InvocationTargetException ex)
    {
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
    }
    catch (NoSuchMethodException ex)
    {
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
    }
    // Zero results means the target returned nothing, and the panel itself is returned.
    if (result.length == 0)
    {
      return receiver;
    }
    else if (result.length == 1)
    {
      return result[0];
    }
    else
    {
      assert false : "No more than one output parameter is supported";
      return null;
    }
  }

}
