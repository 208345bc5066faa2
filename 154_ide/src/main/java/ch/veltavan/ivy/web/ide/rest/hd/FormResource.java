/*
 * Deletes a form, or returns the form of one component, through the web IDE REST API. Deletion
 * removes the dialog's resource, updates both the dialog data model and the form data model, then
 * redeploys the version. Lookup finds a version from application and version names and returns the
 * matching dialog's bean.
 */
package ch.veltavan.ivy.web.ide.rest.hd;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.form.rdm.ProjectFormManager;
import ch.veltavan.ivy.resource.datamodel.IEditResourceDataModel;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.security.PermitAll;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.eclipse.core.runtime.CoreException;

@Path("web-ide/form")
@Tag(name = "web-ide")
@PermitAll
public class FormResource
{
  @DELETE
  @Consumes(MediaType.APPLICATION_JSON)
  public void deleteForm(FormIdentifier identifier) throws CoreException
  {
    var pmv = identifier.project().toPmv();
    var projectDataModelFor = IUserDialogManager.instance().getProjectDataModelFor(pmv);

    var dialog = projectDataModelFor.getUserDialog(identifier.id());
    // The form's edit data model is captured before the resource is deleted below. It is used
    // afterwards to remove the form from the project's form model.
    IEditResourceDataModel<JsonForm> editDataModel = FormManager.instance().getEditDataModelFor(dialog.getViewFile());

    dialog.getResource().delete(true, null);
    // The dialog model is told about the removal only after the resource itself is gone.
    projectDataModelFor.removed(dialog);

    FormManager.instance().getProjectDataModelFor(pmv).removed(editDataModel.getResourceDataModel());
    // Deployment runs last, after the file and both data models have been updated.
    ProjectService.deploy(pmv);
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public HdBean componentForm(@QueryParam("componentId") String componentId, @QueryParam("app") String appName, @QueryParam("pmv") String pmvName) {
    var pmv = ProjectIdentifier.pmvOf(appName, pmvName);
    var dialog = IProjectUserDialogManager.of(pmv.project()).findUserDialog(componentId);
    // The one-argument factory takes the version from the dialog itself, not from the pmv resolved
    // above.
    return HdBean.of(dialog);
  }
}
