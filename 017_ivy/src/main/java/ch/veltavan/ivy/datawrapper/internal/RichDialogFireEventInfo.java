/*
 * Edits and validates a rich dialog "fire event" element. The chosen event is stored as a method
 * signature under RICH_DIALOG_FIRE_EVENT and resolved against the dialog's fired events by
 * comparing signatures. Storing an event also generates the action code that fires it, passing the
 * out variable if one is known at that moment. The out variable comes from the event's parameter,
 * either derived lazily when out variables are collected or set from outside.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperRichDialogFireEvent;
import ch.veltavan.ivy.datawrapper.IRichDialogFireEventInfo;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("restriction")
public class RichDialogFireEventInfo extends ActionTableInfo implements IRichDialogFireEventInfo
{
  private static final Logger LOGGER = Logger.getClassLogger(RichDialogFireEventInfo.class);
  /**
   * Cached dialog; it is looked up on first use and stays null while the lookup keeps failing.
   */
  private IRichDialog fRichDialog = null;
  /**
   * Variable passed to the generated fire call. Once set, it is kept until setOutVariable replaces
   * it.
   */
  private Variable fOutVar = null;

  public RichDialogFireEventInfo(DataWrapperRichDialogFireEvent dataWrapper)
  {
    super(dataWrapper);
  }

  private IRichDialog getRichDialog() throws ResourceDataModelException
  {
    if (fRichDialog == null)
    {
      fRichDialog = getIvyProject().getProjectRichDialogManager().getRichDialog(getZObject());
    }
    return fRichDialog;
  }

  /**
   * 
   * @return list of IRdFiredEventDesc
   * @throws ResourceDataModelException 
   */
  @Override
  @SuppressWarnings("unchecked")
  public Collection<IRdFiredEventDesc> getEvents() throws ResourceDataModelException
  {
    return this.getRichDialog().getFiredEvents();
  }

  /**
   * 
   * @return IRdFiredEventDesc
   * @throws ResourceDataModelException 
   */
  @Override
  public IRdFiredEventDesc getFiredEvent() throws ResourceDataModelException
  {
    // A null result from parsing means no event is stored, so there is nothing to resolve.
    MethodSignature eventSignature = getEventSignature();
    if (eventSignature == null)
    {
      return null;
    }

    for(IRdFiredEventDesc event : getEvents())
    {
      // Stored and declared events are compared by name plus parameter type, not by object
      // identity.
      if(eventSignature.equals(getEventSignature(event)))
      {
        return event;
      }
    }
    // A stored signature that no longer matches any declared event yields null after a warning.
    LOGGER.warn("Unkown event read from data model: " + eventSignature);
    return null;
  }

  private MethodSignature getEventSignature()
  {
    String eventStr = getText(Aspects.RICH_DIALOG_FIRE_EVENT, "");
    MethodSignature eventSignature = MethodSignature.parseMethodSignature(eventStr);
    return  eventSignature;
  }

  @Override
  public void setFireEvent(IRdFiredEventDesc event)
  {
    if (event != null)
    {
      // Example: event addressChanged with a String parameter stores "addressChanged(...)" and
      // generates "panel.fireAddressChanged(address);" when the out variable is named address.
      String signature = getEventSignature(event).getSignature();
      setText(Aspects.RICH_DIALOG_FIRE_EVENT, signature);

      String eventName = signature.substring(0, signature.indexOf('('));
      StringBuilder actionCode = new StringBuilder("panel.fire").append(StringUtils.capitalize(eventName)).append("(");
      // The parameter is added only if fOutVar was set before this call; otherwise the call is
      // generated with no argument.
      if (fOutVar != null)
      {
        actionCode.append(fOutVar.name);
      }
      actionCode.append(");");
      setText(Aspects.ACTION_CODE, actionCode.toString());
    }
    else
    {
      // Clearing the event also clears the generated action code, so the two stay consistent.
      setText(Aspects.RICH_DIALOG_FIRE_EVENT, "");
      setText(Aspects.ACTION_CODE, "");
    }
  }

  /**
   * Builds the signature from the event name and, when present, the type of its single parameter.
   */
  private MethodSignature getEventSignature(IRdFiredEventDesc event)
  {
    MethodSignatureBuilder b = new MethodSignatureBuilder(event.getName());
    if(event.getParameter() != null)
    {
      b.addInputParam(event.getParameter().getType());
    }
    return b.toMethodSignature();
  }
  
  @Override
  protected void addOutVariables(List<Variable> variables)
  {
    // Derived only once; later event changes do not recompute it.
    if (fOutVar == null)
    {
      fOutVar = getFiredEventParamterVariable();
    }
    if (fOutVar != null)
    {
      variables.add(fOutVar);
    }
  }

  /**
   * Returns null when there is no resolved event, no parameter, or no class for the parameter
   * type.
   */
  private Variable getFiredEventParamterVariable()
  {
    try
    {
      IRdFiredEventDesc firedEvent = getFiredEvent();
      if (firedEvent == null)
      {
        return null;
      }
      IRdMethodParameterDesc parameter = firedEvent.getParameter();
      if (parameter == null)
      {
        return null;
      }
      // Resolves the parameter's type name through the script class repository to give the
      // variable a type.
      IIvyClass<?> clazz = getIvyScriptClassRepository().getIvyClassForName(parameter.getType());
      if (clazz == null)
      {
        return null;
      }
      return new Variable(parameter.getName(), clazz);
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.warn("Failed to evaluate event parameter variable.", ex);
      return null;
    }
  }

  @Override
  public void setOutVariable(Variable outVar)
  {
    this.fOutVar = outVar;
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    if (Aspects.ACTION_CODE.equals(aspect) || Aspects.RICH_DIALOG_FIRE_EVENT.equals(aspect)
        || super.representsAspect(aspect))
    {
      return true;
    }
    return false;
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    super.validate(event, result);
    try
    {
      IRdFiredEventDesc firedEvent = getFiredEvent();
      // An unresolved event gives a warning when nothing is stored, and an error when the stored
      // signature is not declared.
      if (firedEvent == null)
      {
        MethodSignature eventSignature = getEventSignature();
        if (eventSignature == null)
        {
          result.addValidationWarning("No Event specified on Rich Dialog Fire Event element");
        }
        else
        {
          result.addValidationError("Event ''{0}'' not defined in interface",
              new Object[] { eventSignature });
        }
      }

      // Recorded whether or not the event resolved, so changes to the interface trigger
      // revalidation.
      result.addDependency(getRichDialog().getInterfaceDescriptor());
    }
    catch (ResourceDataModelException e)
    {
      LOGGER.warn("Failed to validate Rich Dialog Fire Event element.", e);
      // Read failures are reported as an error carrying the exception message, in addition to the
      // log entry.
      result.addValidationError("Rich Dialog data model could not be read: {0}",
          new Object[] { e.getMessage() });
    }
  }
}
