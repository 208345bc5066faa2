/*
 * Per-project collection of form models. Both of() overloads ask the global FormManager for the
 * model of a project, given either a ProjectModel or an Eclipse IProject.
 */
package ch.veltavan.ivy.dialog.form.rdm;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import org.eclipse.core.resources.IProject;

public interface ProjectFormManager extends IProjectResourceDataModel<JsonForm>
{
  public static ProjectFormManager of(ProjectModel project)
  {
    return FormManager.instance().getProjectDataModelFor(project);
  }

  public static ProjectFormManager of(IProject project)
  {
    return FormManager.instance().getProjectDataModelFor(project);
  }
  
}
