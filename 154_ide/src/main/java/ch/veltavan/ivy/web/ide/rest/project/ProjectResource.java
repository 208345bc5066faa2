/*
 * REST endpoints for web IDE projects: registering or creating a project's process model version
 * (PMV), stopping its BPM engine, deleting it and converting it. Each request resolves a PMV from
 * the caller's security context, either from a project directory or from an app and PMV name, and
 * then hands the work to ProjectService. Create requests pass their path through
 * requireInWorkspace before any files are touched. Conversion streams its log back as chunks.
 */
package ch.veltavan.ivy.web.ide.rest.project;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.project.ProjectInitParameters;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.web.ide.manager.WorkspaceManager;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.ivy.web.ide.project.WebIdeProjectConversionLog;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Optional;

import javax.annotation.security.PermitAll;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ChunkedOutput;

@Path("web-ide/project")
@Tag(name = "web-ide")
@PermitAll
public class ProjectResource
{
  /**
   * JSON body for findOrCreatePmv; path is a file system path string that is turned into a Path.
   */
  public record ProjectParams(String name, String path) {}

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  public void findOrCreatePmv(ProjectParams params)
  {
    // When running embedded in the designer, this request does nothing and returns normally.
    if (EngineMode.isEmbeddedInDesigner())
    {
      return;
    }
    var path = requireInWorkspace(java.nio.file.Path.of(params.path()));
    ProjectService.findOrCreatePmv(ISecurityContext.current(), path, params.name());
  }

  /**
   * Resolves the current user's workspace and rejects any path outside it with 403. If the user
   * has no workspace, the path is returned unchecked.
   */
  private static java.nio.file.Path requireInWorkspace(java.nio.file.Path path)
  {
    var workspace = WorkspaceManager.instance().findWorkspace(ISecurityContext.current());
    if (workspace.isEmpty())
    {
      return path;
    }
    var base = workspace.get().getPath().toAbsolutePath().normalize();
    // Both sides are made absolute and normalized, so "/ws/../etc" becomes "/etc" and fails the
    // check. Path.startsWith compares whole name elements, so "/ws2/p" does not count as inside
    // "/ws".
    if (!path.toAbsolutePath().normalize().startsWith(base))
    {
      throw new ForbiddenException("Project path must be located inside the workspace.");
    }
    return path;
  }

  @POST
  @Path("new")
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public ProjectBean createPmvAndProjectFiles(NewProjectParams params)
  {
    params.validateAndThrow();

    // With no explicit path, the project goes into the workspace under its name, e.g. workspace
    // "/ws" and name "demo" give "/ws/demo". Without a workspace, orElseThrow raises
    // NoSuchElementException.
    java.nio.file.Path path = Optional.ofNullable(params.path())
            .map(java.nio.file.Path::of)
            .orElseGet(() -> WorkspaceManager.instance()
                    .findWorkspace(ISecurityContext.current())
                    .map(w -> w.getPath().resolve(params.name()))
                    .orElseThrow()
            );
    path = requireInWorkspace(path);

    ProjectInitParameters initparams = params.toInitParams(path);

    IProcessModelVersion pmv = ProjectService.createPmvAndProjectFiles(ISecurityContext.current(), path, initparams);
    // The new PMV is deployed before its bean is returned.
    ProjectService.deploy(pmv);
    return ProjectBean.of(pmv);
  }

  @POST
  @Path("stop-bpm-engine")
  @Consumes(MediaType.APPLICATION_JSON)
  public void stopBpmEngine(@QueryParam("app") String app, @QueryParam("pmv") String pmvName, @QueryParam("projectDir") String projectDir)
  {
    // app takes precedence here; projectDir is only consulted when app is null, and an unknown
    // directory throws.
    IProcessModelVersion pmv = Optional.ofNullable(app)
            .map(a -> ProjectIdentifier.pmvOf(app, pmvName))
            .orElseGet(() -> ProjectService.findPmvFromPath(ISecurityContext.current(), projectDir).orElseThrow());
    IBpmEngineManager.instance().getBpmEngine(pmv).stop();
  }

  @DELETE
  public void deleteProject(@QueryParam("projectDir") String projectDir, @QueryParam("app") String app, @QueryParam("pmv") String pmvName)
  {
    if (EngineMode.isEmbeddedInDesigner())
    {
      return;
    }
    // Unlike stopBpmEngine, projectDir takes precedence here and app is used only when projectDir
    // is null.
    IProcessModelVersion pmv = Optional.ofNullable(projectDir)
                    .map(dir -> ProjectService.findPmvFromPath(ISecurityContext.current(), dir).orElseThrow())
                    .orElseGet(() -> ProjectIdentifier.pmvOf(app, pmvName));
    ProjectService.deleteProject(pmv);
  }

  @POST
  @Path("convert")
  public Response convertProject(@QueryParam("projectDir") String projectDir, @QueryParam("app") String app, @QueryParam("pmv") String pmvName)
  {
    IProcessModelVersion pmv = Optional.ofNullable(projectDir)
            .map(dir -> ProjectService.findPmvFromPath(ISecurityContext.current(), dir).orElseThrow())
            .orElseGet(() -> ProjectIdentifier.pmvOf(app, pmvName));

    // Relies on the PMV implementing IProcessModelVersionInternal. A project that cannot be
    // converted still gets 200 with a plain message.
    if (!((IProcessModelVersionInternal) pmv).canBeConverted())
    {
      return Response.ok("Project " + pmv.getName() + " cannot be converted.").build();
    }

    // Conversion runs asynchronously; log entries are written to the response as they arrive.
    ChunkedOutput<WebIdeProjectConversionLog.LogEntry> chunkedOutput = ProjectService.convertProjectAsync(pmv);

    return Response.ok(chunkedOutput).build();
  }
}
