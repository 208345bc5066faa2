/*
 * Checks the interface of a user dialog and records problems as validation errors. validate finds
 * the dialog that owns the validated resource, gets its interface descriptor and passes it to
 * validateDescriptor. validateDescriptor reports a missing start method, then checks every start
 * method and every other method. validateMethod checks the input and output parameter lists
 * separately. In each list, a parameter name is reported when it repeats ignoring case or fails
 * the identifier format.
 */
package ch.veltavan.ivy.dialog.jsf.validation;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class InterfaceValidator extends AbstractIvyValidator
{
  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception
  {
    // The dialog is identified by the folder containing the validated resource, and the data model
    // lookup below uses the same folder.
    String dialogName = event.getResource().getParent().getName();
    // Three work units are reserved and the lookup uses one; the finally block closes the monitor
    // even if the lookup throws.
    monitor = MonitorUtil.begin(monitor, "Validate Interface of Dialog " + dialogName, 3);
    try
    {
      IIvyProject project = IvyProjectNavigationUtil.getIvyProject(event.getProject());
      IProjectUserDialogManager manager = project.getProjectUserDialogManager();
      IProjectUserDialog userDialog = (IProjectUserDialog)manager.getDataModelFor(event.getResource().getParent(), MonitorUtil.newSub(monitor, 1));
      // When no data model exists for the folder, validation ends without reporting any error.
      if(userDialog != null){
        IUserDialogDescriptor dialogDescriptor = UserDialogUtil.getInterfaceDescriptor(userDialog);
        
        validateDescriptor(result, dialogDescriptor);
      }
    }
    finally
    {
      monitor.done();
    }
  }
  
  public void validateDescriptor(IvyValidationResult result, IUserDialogDescriptor interfaceDescriptor)
  {
    Set<IUdMethodDesc> startMethods = interfaceDescriptor.getStartMethods();
    // An empty set is reported, but the method checks below still run.
    if(startMethods.isEmpty())
    {
      result.addValidationError("At least one start method must be defined.");
    }

    for (IUdMethodDesc startMethod : startMethods)
    {
      validateMethod(result, startMethod);
    }

    for (IUdMethodDesc method : interfaceDescriptor.getMethods())
    {
      validateMethod(result, method);
    }
  }

  public void validateMethod(IvyValidationResult result, IUdMethodDesc method)
  {
    // input parameters
    validateParameters(result, method.getInputParameterDescriptions());

    // output parameters
    validateParameters(result, method.getOutputParameterDescriptions());
  }

  private void validateParameters(IvyValidationResult result, Collection<IUdMethodParameterDesc> parameters)
  {
    ArrayList<String> paramNames = new ArrayList<>();
    for (IUdMethodParameterDesc param : parameters)
    {
      // Names are compared upper-cased, so "id" followed by "ID" is a duplicate. The error quotes
      // the second spelling and returns, leaving later parameters in this list unchecked.
      if (paramNames.contains(param.getName().toUpperCase()))
      {
        result.addValidationError("The method contains more than one parameter with the name ''{0}''.", param.getName());
        return;
      }
      paramNames.add(param.getName().toUpperCase());

      if (!hasValidName(param))
      {
        result.addValidationError("The name of the parameter ''{0}'' conflicts with a reserved ivy or java identifier.",
                param.getName());
      }
    }

  }
  private boolean hasValidName(IUdMethodParameterDesc param)
  {
    return CommonFormats.JAVA_IDENTIFIER_NO_IVYSCRIPT_VARIABLE.test(param.getName());
  }
}
