/*
 * Lists the projects a given project requires directly. The app and PMV path parameters identify
 * the project, whose library configuration supplies the dependencies, and each one is returned as
 * a ProjectIdentifier.
 */
package ch.veltavan.ivy.web.ide.rest.project.dependency;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("web-ide/project/{app}/{pmv}/dependencies")
@Tag(name = "web-ide")
@PermitAll
public class DependencyListResource
{
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public List<ProjectIdentifier> dependencies(
          @PathParam("app") @Schema(requiredMode = RequiredMode.REQUIRED) String app,
          @PathParam("pmv") @Schema(requiredMode = RequiredMode.REQUIRED) String pmvName)
  {
    var pmv = ProjectIdentifier.pmvOf(app, pmvName);
    ILibraryConfiguration lib = ILibraryConfiguration.of(pmv.project());
    // Only direct requirements are listed, not transitive ones. Each entry goes from its project
    // to its PMV to an identifier, keeping the configuration's order.
    return lib.dependencies().directlyRequired().stream()
            .map(c -> c.project())
            .map(IProcessModelVersion::of)
            .map(ProjectIdentifier::of)
            .toList();
  }

}
