/*
 * Turns one interface method of a rich dialog, as described by its IRdMethodDesc, into an
 * IvyScript method on the panel's script class. The constructor resolves parameter and return
 * types by name through the script class repository and builds help text from the described inputs
 * and outputs. On invocation, the receiving panel's API runs the method and receives as caller the
 * panel behind the current request, if there is one. Reflection failures become invocation
 * exceptions, and a suspension signal becomes a suspended-call exception. Results map back the
 * same way as the return type: no result gives the receiver, and one result gives that value.
 */
package ch.veltavan.ivy.richdialog.exec.internal.script;

import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptSuspendedCall;
import ch.veltavan.ivy.scripting.restricted.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.restricted.resume.SuspendedMethodCallSignal;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IRichDialogInterfaceMethod;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyMethod;
import ch.veltavan.util.ITaggedObject;
import ch.veltavan.util.TagManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class RichDialogIvyMethod extends IvyMethod implements IRichDialogInterfaceMethod, ITaggedObject
{
  private static final String[] METHOD_TAGS = {"RichDialogInterfaceMethodTag"};
  private IRdMethodDesc fMethodDesc;
  private TagManager fTagManager;

  /**
   * Defaults the visibility to NOVICE; the other constructor lets callers choose it.
   */
  RichDialogIvyMethod(IIvyClass<?> ownerType, IRdMethodDesc methodDesc, IIvyScriptClassRepository repository)
  {
    this(ownerType, methodDesc, repository, VisibilityLevel.NOVICE);
  }

  RichDialogIvyMethod(IIvyClass<?> ownerType, IRdMethodDesc methodDesc, IIvyScriptClassRepository repository,
          VisibilityLevel visibility)
  {
    super(ownerType, methodDesc.getName(), determineReturnType(repository, ownerType, methodDesc),
            getParameterTypes(repository, methodDesc), visibility, null);
    fMethodDesc = methodDesc;
    fTagManager = new TagManager(METHOD_TAGS);
    // Each input parameter is documented as a parameter and each output parameter as a return
    // entry, in the order they are described.
    HelpTextBuilder helpText = new HelpTextBuilder(methodDesc.getDescription());
    for (IRdMethodParameterDesc paramDesc : methodDesc.getInputParameterDescriptions())
    {
      helpText.addParameter(paramDesc.getName(), paramDesc.getDescription());
    }
    for (IRdMethodParameterDesc paramDesc : methodDesc.getOutputParameterDescriptions())
    {
      helpText.addReturns(paramDesc.getName(), paramDesc.getDescription());
    }
    setDescription(helpText.getHelpText());
  }

  /**
   * With no output parameters the owner type becomes the return type, so calls can be chained on
   * the panel; a single output has its type name resolved through the repository. The assertion
   * rejects more than one output.
   */
  private static IIvyClass<?> determineReturnType(IIvyScriptClassRepository repository, IIvyClass<?> ownerType,
          IRdMethodDesc methodDesc)
  {
    if (methodDesc.getOutputParameterDescriptions().size() == 0)
    {
      return ownerType;
    }
    else if (methodDesc.getOutputParameterDescriptions().size() == 1)
    {
      return repository.getIvyClassForName(methodDesc.getOutputParameterDescriptions().get(0).getType());
    }
    else
    {
      assert false : "More than one output parameter is not supported";
      return null;
    }
  }

  /**
   * Keeps the order of the input parameter descriptions, so script arguments line up with them by
   * position.
   */
  private static List<IIvyClass<?>> getParameterTypes(IIvyScriptClassRepository repository, IRdMethodDesc methodDesc)
  {
    List<IIvyClass<?>> parameterTypes = new ArrayList<IIvyClass<?>>(methodDesc.getInputParameterDescriptions().size());
    for (IRdMethodParameterDesc param : methodDesc.getInputParameterDescriptions())
    {
      parameterTypes.add(repository.getIvyClassForName(param.getType()));
    }
    return parameterTypes;
  }

  @Override
  public Object invokeImpl(Object receiver, Object[] arguments) throws IvyScriptMethodInvocationException
  {
    Object[] result;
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
      // The caller is looked up before the call and is null when the request carries no panel
      // path.
      IRichDialogPanel callerPanel = getCallerPanel();
      IRichDialogPanel receiverPanel = (IRichDialogPanel)receiver;
      result = receiverPanel.getPanelAPI().callMethod(fMethodDesc, arguments, callerPanel);
    }
    catch (InvocationTargetException ex)
    {
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
    }
    catch (NoSuchMethodException ex)
    {
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
    }
    catch (SuspendedMethodCallSignal ex)
    {
      // A suspension signal from the panel call is rethrown as a suspended call rather than as a
      // failure, carrying this method, the receiver and the arguments.
      throw new IvyScriptSuspendedCall(this, receiver, arguments, ex);
    }
    // Mirrors determineReturnType: an empty result corresponds to the owner return type, so the
    // receiver is returned.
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

  /**
   * Reads the widget path stored under a fixed request parameter key and resolves it to its panel;
   * without that parameter there is no caller.
   */
  private IRichDialogPanel getCallerPanel()
  {
    IWidgetPath panelPath =
            (IWidgetPath)RichDialogMetaData.getRequestParameter("ch.veltavan.ivy.richdialog.RichDialogPanelPath");
    if (panelPath != null)
    {
      IRichDialogPanel caller = RichDialogUtil.getPanel(panelPath);
      return caller;
    }
    return null;
  }

  @Override
  public Set<String> getTags()
  {
    return fTagManager.getTags();
  }

  @Override
  public boolean hasTag(String tag)
  {
    return fTagManager.hasTag(tag);
  }

  @Override
  public boolean isTagged()
  {
    return fTagManager.isTagged();
  }
}
