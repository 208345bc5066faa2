/*
 * Checks the data bindings of a project rich dialog when one of its resources is validated, and
 * reports the problems and dependencies in the given result. The dialog is found from the parent
 * folder of the validated resource, and its data model is loaded through the project's rich dialog
 * manager. DataBindingsUtil then checks the bindings and collects the resources they depend on.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialog;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialogManager;
import ch.veltavan.ivy.richdialog.exec.databinding.DataBindingsUtil;
import ch.veltavan.validation.ValidationError;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class DataBindingValidator extends AbstractIvyValidator
{
  /**
   * Marker type id for data binding problems of rich dialogs.
   */
  public static String PROBLEM_MARKER_ID = "ch.veltavan.ivy.richdialog.exec.RichDialogDataBindingProblemMarker";

  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws ResourceDataModelException
  {
    // The monitor gets 100 units; half go to loading the data model, and the binding check
    // receives the monitor itself.
    monitor = MonitorUtil.begin(monitor, "Validate rich dialog databinding", 100);
    try
    {
      IResource richDialogFolder = event.getResource().getParent();
      IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(richDialogFolder);
      IProjectRichDialogManager projectRichDialogManager = ivyProject.getProjectRichDialogManager();
      IProjectRichDialog richDialog = (IProjectRichDialog)projectRichDialogManager.getDataModelFor(richDialogFolder, MonitorUtil.newSub(monitor, 50));
      // When the folder has no rich dialog data model, nothing is reported.
      if (richDialog != null)
      {
        Set<IResource> dependencies = new HashSet<IResource>();
        List<ValidationError> errors = DataBindingsUtil.validateBindings(richDialog, ivyProject, dependencies, monitor);
        
        for (ValidationError error : errors)
        {
          result.addValidationError(error.message, new Object[0]);
        }
        // The panel source file and every resource gathered during the binding check are recorded
        // as dependencies of the result.
        result.addDependency(richDialog.getPanelSourceFile());
        result.addDependenies(dependencies);
      }
    }
    finally
    {
      monitor.done();
    }
  }
}
