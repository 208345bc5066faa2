/*
 * Validates the event mapping of one user dialog during a resource validation run and writes
 * findings into an IvyValidationResult. validate loads the dialog from the parent folder of the
 * validated resource. validateMappings first checks each mapping through EventMappingUtils. It
 * then checks that every start method, method and accepted broadcast in the dialog's interface
 * descriptor is matched by some mapping. Findings from the descriptor carry a problem type under
 * ATTR_KEY_PROBLEM_TYPE and a location. The mapping file and descriptor are then added as
 * dependencies of the result.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.validation.ValidationError;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class EventMappingValidator extends AbstractIvyValidator
{

  public static final String PROBLEM_MARKER_ID = "ch.veltavan.ivy.richdialog.exec.RichDialogEventMappingProblemMarker";
  /**
   * Marker attribute key under which addValidationError stores the name of an
   * EventMappingProblemType.
   */
  public static final String ATTR_KEY_PROBLEM_TYPE = "eventMappingProblemType";
  
  /**
   * The descriptor checks store these kinds by name in the ATTR_KEY_PROBLEM_TYPE attribute.
   */
  public enum EventMappingProblemType
  {
    START_METHOD_NOT_MAPPED,
    METHOD_NOT_MAPPED, 
    BROADCAST_NOT_MAPPED,
    UNKNOWN
  }

  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result,
          IProgressMonitor monitor) throws Exception
  {
    // The validated resource is expected to lie in the dialog's folder. The folder's name labels
    // the progress task and serves as the key for loading the dialog.
    String userDialogName = event.getResource().getParent().getName();
    // Of the 10 units, 1 goes to loading the dialog model and 8 to the mapping checks. done() in
    // the finally block closes the rest.
    monitor = MonitorUtil.begin(monitor,
            "Validate Event Mapping of User Dialog " + userDialogName, 10);

    try
    {
      IProjectUserDialogManager manager = IvyProjectNavigationUtil.getIvyProject(event.getProject()).getProjectUserDialogManager();
      IProjectUserDialog dialog = (IProjectUserDialog) manager.getDataModelFor(event.getResource()
              .getParent(), MonitorUtil.newSub(monitor, 1));
      validateMappings(dialog, result, MonitorUtil.newSub(monitor, 8));
      result.addDependency(getEventMappingResource(dialog));
      result.addDependency(getUserDialogDescriptorResource(dialog));
    }
    finally
    {
      // Runs even when loading or validation throws, so the monitor is always finished.
      monitor.done();
    }
  }

  private void validateMappings(IProjectUserDialog userDialog, IvyValidationResult result,
          IProgressMonitor monitor) throws Exception
  {
    // Five units, one per stage: reading the set, checking each mapping, start methods, normal
    // methods and broadcasts.
    monitor = MonitorUtil.begin(monitor, "", 5);
    try
    {
      // The set is read once and passed to all four checks, so each check sees the same mappings.
      Set<IEventMapping> mappings = UserDialogUtil.getEventMappingSet(userDialog).getEventMappings();
      monitor.worked(1);
      monitor.subTask("Event-Mapping file is correct");
      validateEventMapping(userDialog, mappings, result);
      monitor.worked(1);
      IRichDialogDescriptor richDialogDescriptor = UserDialogUtil.getInterfaceDescriptor(userDialog);
      monitor.subTask("Start-Methods have to be mapped");
      validateStartMethods(result, mappings, richDialogDescriptor);
      monitor.worked(1);
      monitor.subTask("Normal-Methods have to be mapped");
      validateNormalMethods(result, mappings, richDialogDescriptor);
      monitor.worked(1);
      monitor.subTask("Accepted Broadcasts have to be mapped");
      validateAcceptedBroadcasts(result, mappings, richDialogDescriptor);
      monitor.worked(1);
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }    
  }

  private void validateEventMapping(IProjectUserDialog userDialog, Set<IEventMapping> mappings, IvyValidationResult result)
  {
    for (IEventMapping mapping : mappings)
    {
      List<ValidationError> validateEvent = EventMappingUtils.validateEvent(userDialog, mapping);
      for (ValidationError validationError : validateEvent)
      {
        // Per-mapping errors are added as plain text, with no problem-type attribute or location.
        result.addValidationError(validationError.toString());
      }
      
      List<ValidationError> validateAction = EventMappingUtils.validateAction(userDialog, mapping);
      for (ValidationError validationError : validateAction)
      {
        result.addValidationError(validationError.toString());
      }
    }
  }

  private void validateStartMethods(IvyValidationResult result, Set<IEventMapping> mappings, IRichDialogDescriptor richDialogDescriptor)
  {
    Set<IRdMethodDesc> startMethods = richDialogDescriptor.getStartMethods();
    for (IRdMethodDesc desc : startMethods)
    {
      MethodSignature methodSignature = desc.getMethodSignature();
      // Matching is by argument text only, through containsSignature.
      boolean contains = containsSignature(mappings, methodSignature);
      if (!contains)
      {
        addValidationError(result, EventMappingProblemType.START_METHOD_NOT_MAPPED,
                methodSignature.toString(),
                "The start-method <{0}> is not mapped to a dialog Start process element.",
                methodSignature.getSignatureSimpleWithReturn());
      }
    }
  }

  /**
   * messageArg fills the {0} placeholder of message. location is the signature's toString or the
   * broadcast name.
   */
  private void addValidationError(IvyValidationResult result, EventMappingProblemType problemType,
          String location, String message, String messageArg)
  {
    IvyValidationMessage error = result.addValidationError(message, messageArg);
    error.setAttribute(ATTR_KEY_PROBLEM_TYPE, problemType.toString());
    error.setLocation(location);
  }

  private void validateNormalMethods(IvyValidationResult result, Set<IEventMapping> mappings, IRichDialogDescriptor richDialogDescriptor)
  {
    for (IRdMethodDesc desc : richDialogDescriptor.getMethods())
    {
      MethodSignature methodSignature = desc.getMethodSignature();
      boolean contains = containsSignature(mappings, methodSignature);
      if (!contains)
      {
        addValidationError(result, EventMappingProblemType.METHOD_NOT_MAPPED,
            methodSignature.toString(),
            "The method <{0}> is not mapped to a dialog Method Start process element.",
            methodSignature.getSignatureSimpleWithReturn());
      }
    }
  }
  
  private void validateAcceptedBroadcasts(IvyValidationResult result,
          Set<IEventMapping> mappings, IRichDialogDescriptor richDialogDescriptor)
  {
    for (IRdAcceptedBroadcastEventDesc desc : richDialogDescriptor.getAcceptedBroadcastEvents())
    {
      String name = desc.getName();
      boolean contains = containsAcceptedBroadcastName(mappings, name);
      if (!contains)
      {
        addValidationError(result, EventMappingProblemType.BROADCAST_NOT_MAPPED,
            name,
            "The accepted broadcast <{0}> is not mapped to a dialog Broadcast Start process element.",
            name);
      }
    }
  }
  
  /**
   * Only the first argument of each mapping's event action is compared, null-safely. Mappings with
   * {"saved", "x"} and {"saved"} both match the name "saved". The event type is not checked.
   */
  private boolean containsAcceptedBroadcastName(Set<IEventMapping> mappings, String name)
  {
    for (IEventMapping mapping : mappings)
    {
      IWidgetEventAction action = mapping.getEvent().getAction();
      String[] args = action.getArgs();
      if (args != null && args.length >= 1 && StringUtils.equals(args[0], name))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * All arguments are joined with commas and must equal getSignature() exactly. For example, args
   * {"a", "b"} become "a,b". Like the broadcast check, this ignores the event type, and a mapping
   * with no arguments never matches.
   */
  private boolean containsSignature(Set<IEventMapping> mappings, MethodSignature methodSignature)
  {
    for (IEventMapping mapping : mappings)
    {
      IWidgetEventAction action = mapping.getEvent().getAction();
      String[] args = action.getArgs();
      if (args != null && args.length >= 1)
      {
        String argJoin = StringUtils.join(args, ",");
        String signature = methodSignature.getSignature();
        if (StringUtils.equals(argJoin, signature))
        {
          return true;
        }
      }
    }
    return false;
  }

  private IResource getUserDialogDescriptorResource(IProjectUserDialog userDialog)
  {
    return UserDialogUtil.getInterfaceDescriptor(userDialog).getResource();
  }
  
  private IResource getEventMappingResource(IProjectUserDialog userDialog)
  {
    return UserDialogUtil.getEventMappingSet(userDialog).getResource();
  }

}
