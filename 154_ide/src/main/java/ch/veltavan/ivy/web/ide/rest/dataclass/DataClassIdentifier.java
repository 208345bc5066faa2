/*
 * Identifies a data class by the process model version it lives in and by its getName value, not
 * its simple name. DataClassResource.deleteDataClass turns the project back into a version and
 * looks the class up by this name.
 */
package ch.veltavan.ivy.web.ide.rest.dataclass;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.media.Schema;

public record DataClassIdentifier(
    @Schema(requiredMode = REQUIRED)
    ProjectIdentifier project,
    @Schema(requiredMode = REQUIRED)
    String name)
{
    public static DataClassIdentifier of(IDataClass dataClass, IProcessModelVersion pmv)
    {
      return new DataClassIdentifier(
              ProjectIdentifier.of(pmv),
              dataClass.getName());
    }

}
