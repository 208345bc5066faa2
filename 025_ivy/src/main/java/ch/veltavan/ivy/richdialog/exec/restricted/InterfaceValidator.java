/*
 * Checks a rich dialog's interface declaration and records each problem as an error message on the
 * validation result, rather than throwing. validate finds the dialog's data model from the parent
 * folder of the validated resource and passes its interface descriptor to validateDescriptor.
 * validateDescriptor walks the start methods, the ordinary methods, the fired events and the
 * accepted broadcast events. Each walk ends in validateParameters, which checks a group of
 * parameters for case-insensitive duplicate names, for a type the project's script class
 * repository can resolve, and for an allowed identifier.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class checks the mainInterface of a dialog. It checks if the user defined types (or ivy objects)
 * used as a parameter within the interface exist. That does include ivy system types.
 * And it checks if the parameter names are valid java/ivyscript identifiers (except variable names).
 */
public class InterfaceValidator extends AbstractIvyValidator
{
  /**
   * Entry point for a validation event. Progress is sized at three units, but only one is handed
   * to the data model lookup. The finally block closes the monitor even when the lookup or the
   * validation throws.
   */
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor)
          throws Exception
  {
    // The dialog is named after the folder holding the validated resource, and that same parent
    // folder is used below to look up the dialog's data model.
    String cUserDialogName = event.getResource().getParent().getName();
    monitor = MonitorUtil.begin(monitor, "Validate Interface of Dialog " + cUserDialogName, 3);
    try
    {
      IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(event.getProject());
      IProjectUserDialogManager mgr = ivyProject.getProjectUserDialogManager();
      IProjectUserDialog projectUserDialog = (IProjectUserDialog) mgr.getDataModelFor(
              event.getResource().getParent(), MonitorUtil.newSub(monitor, 1));
      // If the manager returns no data model for the folder, nothing is validated and no error is
      // added.
      if (projectUserDialog != null)
      {
        IRichDialogDescriptor interfaceDescriptor = UserDialogUtil.getInterfaceDescriptor(projectUserDialog);
        validateDescriptor(result, ivyProject, interfaceDescriptor);
      }
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Adds every problem it finds to result. An interface without start methods gets one error, but
   * its other methods and events are still checked.
   */
  public void validateDescriptor(IvyValidationResult result, IIvyProject ivyProject,
          IRichDialogDescriptor interfaceDescriptor)
  {
    Set<IRdMethodDesc> startMethods = interfaceDescriptor.getStartMethods();
    if (startMethods.isEmpty())
    {
      result.addValidationError("At least one start method must be defined.");
    }
    // Start methods and ordinary methods go through the same input and output parameter checks.
    for (IRdMethodDesc startMethod : startMethods)
    {
      this.validateMethod(ivyProject, result, startMethod);
    }

    for (IRdMethodDesc method : interfaceDescriptor.getMethods())
    {
      this.validateMethod(ivyProject, result, method);
    }

    // An event carries at most one parameter, so it is wrapped in a single-element list. As a
    // result, duplicate names are only caught within one event, never across events. Events
    // without a parameter are skipped.
    for (IRdFiredEventDesc event : interfaceDescriptor.getFiredEvents())
    {
      IRdMethodParameterDesc parameter = event.getParameter();
      if (parameter != null)
      {
        this.validateParameters(ivyProject, result, Arrays.asList(parameter));
      }
    }

    for (IRdAcceptedBroadcastEventDesc broadcast : interfaceDescriptor.getAcceptedBroadcastEvents())
    {
      IRdMethodParameterDesc parameter = broadcast.getParameter();
      if (parameter != null)
      {
        this.validateParameters(ivyProject, result, Arrays.asList(parameter));
      }
    }
  }

  /**
   * Input and output parameters are checked as separate groups, so an input and an output that
   * share a name are not reported as duplicates.
   */
  public void validateMethod(IIvyProject ivyProject, IvyValidationResult result, IRdMethodDesc method)
  {
    this.validateParameters(ivyProject, result, method.getInputParameterDescriptions());
    this.validateParameters(ivyProject, result, method.getOutputParameterDescriptions());
  }
  
  private void validateParameters(IIvyProject ivyProject, IvyValidationResult result,
          Collection<IRdMethodParameterDesc> parameters)
  {
    // Names are stored upper-cased, so "Count" and "count" are treated as the same name.
    List<String> paramNames = new ArrayList<String>();
    for (IRdMethodParameterDesc param : parameters)
    {
      if (paramNames.contains(param.getName().toUpperCase()))
      {
        result.addValidationError("The method contains more than one parameter with the name ''{0}''.", param
                .getName());
        // Stops at the first duplicate, so the duplicate and every later parameter of this group
        // get no type or name check.
        return;
      }
      paramNames.add(param.getName().toUpperCase());

      // The type check and the name check are independent, so a single parameter can add both
      // errors.
      if (!typeExists(ivyProject, param))
      {
        result.addValidationError("The type ''{0}'' of the parameter ''{1}'' does not exist.", param
                .getType(), param.getName());
      }

      if (!hasValidName(param))
      {
        result.addValidationError(
                "The name of the parameter ''{0}'' conflicts with a reserved ivy or java identifier.", param
                        .getName());
      }
    }
  }

  /**
   * Returns true only when a project is given and its repository resolves the declared type name
   * to a class. With a null project, every type counts as missing.
   */
  private boolean typeExists(IIvyProject project, IRdMethodParameterDesc param)
  {
    IIvyClass<?> clazz = null;
    if (project != null)
    {
      IIvyScriptClassRepository repository = project.getIvyScriptClassRepository();
      clazz = repository.getIvyClassForName(param.getType());
    }
    if (clazz != null)
    {
      return true;
    }
    return false;
  }

  // method parameter names must be valid java/ivyscript identifiers except for ivyscript variable
  // restricted identifiers
  private boolean hasValidName(IRdMethodParameterDesc param)
  {
    return CommonFormats.JAVA_IDENTIFIER_NO_IVYSCRIPT_VARIABLE.test(param.getName());
  }

}
