/*
 * Exposes a rich dialog's fired event to IvyScript as a callable method named "fire" plus the
 * capitalised event name. Construction derives the name, an optional single parameter and the help
 * text from the event description. Invocation checks that the receiver is a rich dialog panel and
 * hands the event and optional payload to the panel API's fireEvent. It returns the receiver, so
 * calls can be chained, and it reports its tags through a TagManager built from one fixed tag.
 */
package ch.veltavan.ivy.richdialog.exec.internal.script;

import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.restricted.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IRichDialogInterfaceMethod;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyMethod;
import ch.veltavan.util.ITaggedObject;
import ch.veltavan.util.TagManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class RichDialogFireEventIvyMethod extends IvyMethod implements ITaggedObject, IRichDialogInterfaceMethod
{

  /**
   * Event description handed to the panel API on each invocation.
   */
  private IRdFiredEventDesc richDialogEvent;
  private static final String[] METHOD_TAGS = {"RichDialogInterfaceMethodTag"};
  private TagManager fTagManager;

  RichDialogFireEventIvyMethod(IIvyClass<?> ownerType, IRdFiredEventDesc event)
  {
    this(ownerType, event, null);
  }

  /**
   * When eventParamType is null, the method takes no arguments and its help text mentions no
   * parameter; otherwise it takes one argument of that type. A non-null type needs the event to
   * declare a parameter, because that parameter's name and description are written into the help
   * text.
   */
  RichDialogFireEventIvyMethod(IIvyClass<?> ownerType, IRdFiredEventDesc event, IIvyClass<?> eventParamType)
  {
    super(ownerType,
        getMethodName(event),
        ownerType, // return itself to enable invocation chaining
        getParameterList(eventParamType), VisibilityLevel.ADVANCED, null);
    richDialogEvent = event;
    fTagManager = new TagManager(METHOD_TAGS);
    HelpTextBuilder helpText = new HelpTextBuilder("Fires the event '" + event.getName() + "'"
            + (event.getDescription() == null ? "." : ": " + event.getDescription()));

    IRdMethodParameterDesc eventParam = event.getParameter();
    if (eventParamType != null)
    {
      helpText.addText("The optional parameter is sent along with the event, if defined.");
      helpText.addParameter(eventParam.getName(), eventParam.getDescription());
    }
    setDescription(helpText.getHelpText());
  }

  /**
   * Yields an empty list for the parameterless overload and a one-element list otherwise.
   */
  private static List<IIvyClass<?>> getParameterList(IIvyClass<?> eventParamType)
  {
    List<IIvyClass<?>> list = new ArrayList<IIvyClass<?>>();
    if (eventParamType != null)
    {
      list.add(eventParamType);
    }
    return list;
  }

  /**
   * Only the first character is upper-cased and the rest is kept as is: "x" gives "fireX", and an
   * empty name gives just "fire".
   */
  private static String getMethodName(IRdFiredEventDesc event)
  {
    final String event_name_prefix = "fire";
    final StringBuilder methodName = new StringBuilder(event.getName().length() + event_name_prefix.length());
    final String name = event.getName();
    methodName.append(event_name_prefix);

    // upper case the first letter, e.g.: color => "fire" + "C" + "olor"
    if (name.length() > 0)
    {
      methodName.append(Character.toUpperCase(name.charAt(0)));
    }
    if (name.length() > 1)
    {
      methodName.append(name.substring(1, name.length()));
    }
    return methodName.toString();
  }

  @Override
  public Object invokeImpl(Object receiver, Object[] arguments) throws IvyScriptMethodInvocationException
  {
    if (receiver == null)
    {
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, new NullPointerException());
    }
    if (!(receiver instanceof IRichDialogPanel))
    {
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, new ClassCastException(
              "Receiver must be a rich dialog panel"));
    }
    // The parameterless overload receives no arguments, so the payload is null in that case.
    Object payload = arguments.length == 0 ? null : arguments[0];
    ((IRichDialogPanel)receiver).getPanelAPI().fireEvent(richDialogEvent, payload);
    return receiver;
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
