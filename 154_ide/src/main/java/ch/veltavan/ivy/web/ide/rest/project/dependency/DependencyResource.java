/*
 * Adds or removes a dependency of one project (the dependent, addressed by app and PMV in the
 * path) on another. The dependency comes from the JSON body when adding, or from two further path
 * segments when removing. After either change ProjectService redeploys the dependent project.
 */
package ch.veltavan.ivy.web.ide.rest.project.dependency;

import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.security.PermitAll;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;

@Path("web-ide/project/{app}/{pmv}/dependency")
@Tag(name = "web-ide")
@PermitAll
public class DependencyResource
{
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  public void addDependency(
          @PathParam("app") @Schema(requiredMode = RequiredMode.REQUIRED) String app,
          @PathParam("pmv") @Schema(requiredMode = RequiredMode.REQUIRED) String pmvName,
          ProjectIdentifier dependency)
  {
    var dependent = ProjectIdentifier.pmvOf(app, pmvName);
    // The body identifier is resolved to a PMV before the dependency is added.
    ProjectService.addDependency(dependent, dependency.toPmv());
    // Only the dependent is redeployed, and only after the change; the dependency project is left
    // as it is.
    ProjectService.deploy(dependent);
  }

  @DELETE
  @Path("{dependencyApp}/{dependencyPmv}")
  public void removeDependency(
          @PathParam("app") @Schema(requiredMode = RequiredMode.REQUIRED) String app,
          @PathParam("pmv") @Schema(requiredMode = RequiredMode.REQUIRED) String pmvName,
          @PathParam("dependencyApp") @Schema(requiredMode = RequiredMode.REQUIRED) String dependencyApp,
          @PathParam("dependencyPmv") @Schema(requiredMode = RequiredMode.REQUIRED) String dependencyPmv)
  {
    var dependent = ProjectIdentifier.pmvOf(app, pmvName);
    var dependency = ProjectIdentifier.pmvOf(dependencyApp, dependencyPmv);
    // Removal uses the same steps as adding: resolve both PMVs, change the dependent, then
    // redeploy only the dependent.
    ProjectService.removeDependency(dependent, dependency);
    ProjectService.deploy(dependent);
  }

}
