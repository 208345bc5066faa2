/*
 * Builds the JSON forms of one project. The build step looks up the project's form data model
 * through the shared FormManager, takes the forms found in the current-project scope, and hands
 * each one to JsonFormResourceBuilder. The builder only keeps the project it was created for.
 */
package ch.veltavan.ivy.dialog.form.build.ivy;

import ch.veltavan.ivy.builder.IIvyBuilder;
import ch.veltavan.ivy.dialog.form.build.JsonFormResourceBuilder;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.form.rdm.ProjectFormManager;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class DialogFormBuilder implements IIvyBuilder
{
  private final IProject project;

  public DialogFormBuilder(IProject project)
  {
    this.project = project;
  }

  @Override
  public void build(IProgressMonitor monitor) throws CoreException
  {
    var manager = FormManager.instance().getProjectDataModelFor(project);
    // The CURRENT_PROJECT scope picks which forms are returned; forms outside it are not built by
    // this call.
    Set<JsonForm> models = manager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
    models.stream().forEach(JsonFormResourceBuilder::buildForm);
  }

  /**
   * Clean does nothing, and neither method uses the progress monitor.
   */
  @Override
  public void clean(IProgressMonitor monitor) throws CoreException
  {
    // not needed
  }

}
