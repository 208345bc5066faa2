/*
 * Identifies a form by the process model version it belongs to and the dialog's id, both required
 * in the schema. FormResource.deleteForm resolves the project and looks the dialog up by this id.
 */
package ch.veltavan.ivy.web.ide.rest.hd;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.media.Schema;

public record FormIdentifier(
    @Schema(requiredMode = REQUIRED)
    ProjectIdentifier project,
    @Schema(requiredMode = REQUIRED)
    String id)
{
  public static FormIdentifier of(IUserDialog userDialog, IProcessModelVersion pmv)
  {   
    return new FormIdentifier(
            ProjectIdentifier.of(pmv),
            userDialog.getId()
            );
  }
}
