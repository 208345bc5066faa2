/*
 * Serves the web IDE project list and bulk project actions over REST. It lists and refreshes
 * project versions as ProjectBeans, deploys project directories and regenerates data class
 * sources. Directories are mapped to versions through ProjectService, and a path with no matching
 * version throws NoSuchElementException. Deploy and build do nothing when the engine runs embedded
 * in the designer.
 */
package ch.veltavan.ivy.web.ide.rest.project;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.DataClassSourceGenerator;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.web.ide.maven.MavenIarResolver;
import ch.veltavan.ivy.web.ide.project.ProjectService;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Objects;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.graph.Dependency;

@Path("web-ide/projects")
@Tag(name = "web-ide")
@PermitAll
public class ProjectListResource
{
  /**
   * Covers every version of every application visible to the current security context.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public List<ProjectBean> projects(@QueryParam("withDependencies") boolean withDependencies)
  {
    var securityContext = ISecurityContext.current();
    return IApplicationRepository.of(securityContext).all()
      .stream()
      .flatMap(IApplication::getProcessModelVersions)
      .map(pmv -> ProjectBean.of(pmv, withDependencies))
      .filter(Objects::nonNull) // skip pmvs without library configuration
      .toList();
  }

  @POST
  @Path("deploy")
  public void deployProjects(List<String> projectDirs)
  {
    if (EngineMode.isEmbeddedInDesigner())
    {
      return;
    }
    var securityContext = ISecurityContext.current();
    // toList resolves every directory before any deployment, so an unknown path fails the request
    // before anything is deployed.
    List<IProcessModelVersion> pmvs = projectDirs.stream()
        .map(dir -> ProjectService.findPmvFromPath(securityContext, dir).orElseThrow())
        .toList();
    // Each step runs over the whole list before the next one starts. All projects are deployed
    // inactive, then missing dependencies are fetched, then required versions are activated, and
    // finally writeTestRuntime runs.
    pmvs.forEach(pmv -> ProjectService.deploy(pmv, DeploymentOptions.TargetState.INACTIVE, false));
    pmvs.forEach(pmv -> resolveAndDeployMissingDeps(pmv, securityContext));
    pmvs.forEach(IProcessModelVersion::activateRequiredProcessModelVersions);
    pmvs.forEach(ProjectService::writeTestRuntime);
  }

  @POST
  @Path("build")
  public void buildProjects(List<String> projectDirs)
  {
    if (EngineMode.isEmbeddedInDesigner())
    {
      return;
    }
    var securityContext = ISecurityContext.current();
    // Directories are handled in list order, and the first unknown path throws and stops the rest.
    projectDirs.stream().forEachOrdered(dir -> build(securityContext, dir));
  }

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @Path("refreshProjectStatuses")
  public List<ProjectBean> refreshProjectStatuses()
  {
    return IApplicationRepository.of(ISecurityContext.current())
      .all()
      .stream()
      .flatMap(IApplication::getProcessModelVersions)
      .map(IProcessModelVersionInternal.class::cast)
      .map(pmv ->
      {
        // Status and app config are refreshed before the bean is built, so the returned data
        // reflects the refreshed state.
        pmv.refreshProjectStatus();
        pmv.refreshAppConfig();
        return ProjectBean.of(pmv);
      })
      .filter(Objects::nonNull) // skip pmvs without library configuration
      .toList();
  }

  private static void resolveAndDeployMissingDeps(IProcessModelVersion pmv, ISecurityContext securityContext)
  {
    // Turns unresolved required libraries into Maven coordinates with the iar extension at their
    // maximum version. For example, if getId gives grp:lib and the raw version is 2.0.0, the
    // coordinate is grp:lib:iar:2.0.0. distinct drops duplicates before parsing.
    List<Dependency> missingDeps = pmv.getLibrary().getRequiredLibrarySpecifications()
            .stream()
            .filter(lib -> ! lib.isResolved())
            .map(lib -> lib.getId() + ":iar:" + lib.getMaximumVersion().getQualifiedVersion().getRawVersion())
            .distinct()
            .map(DefaultArtifact::new)
            .map(a -> new Dependency(a, null)).toList();
    if (missingDeps.isEmpty())
    {
      return;
    }
    var resolver = new MavenIarResolver(pmv);
    for (var dep : missingDeps)
    {
      // Each file the resolver returns becomes a version named after that file, found or created,
      // and deployed inactive.
      resolver.resolveIarArtifactAndDependencies(dep)
        .map(d -> d.getFile().toPath())
        .map(path -> ProjectService.findOrCreatePmv(securityContext, path, path.getFileName().toString()))
        .forEach(p -> ProjectService.deploy(p, DeploymentOptions.TargetState.INACTIVE, true));
    }
  }

  private static void build(ISecurityContext securityContext, String projectDir)
  {
    var pmv = ProjectService.findPmvFromPath(securityContext, projectDir).orElseThrow();
    // Only data class sources are regenerated here; no other build step runs.
    DataClassSourceGenerator.of(IProjectDataClassManager.of(pmv.project())).generate();
  }
}
