/*
 * Workspace endpoints for the current session user: create, delete, export as zip, import projects
 * from an uploaded file and install a market product. Each endpoint looks up the user's
 * WorkspaceRepository on the request and delegates to it, converting results to beans or HTTP
 * responses.
 */
package ch.veltavan.ivy.web.ide.rest.workspace;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.web.ide.manager.WorkspaceManager;
import ch.veltavan.ivy.web.ide.manager.WorkspaceRepository;
import ch.veltavan.ivy.web.ide.market.MarketProductInstaller;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.util.Optional;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Path("web-ide/workspace")
@Tag(name = "web-ide")
public class WorkspaceResource
{
  private final WorkspaceManager workspaceManager = WorkspaceManager.instance();

  /**
   * Looked up per request from the session user, so an id is always resolved within that user's
   * repository.
   */
  private WorkspaceRepository wsRepo()
  {
    return workspaceManager.get(ISession.current().getSessionUser());
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public WorkspaceBean createWorkspace(WorkspaceRepository.WorkspaceInit workspaceInit)
  {
    return wsRepo().createWorkspace(workspaceInit).toBean();
  }

  @DELETE
  @Path("{id}")
  @Consumes(MediaType.APPLICATION_JSON)
  public void deleteWorkspace(@PathParam("id") String id)
  {
    wsRepo().removeWorkspace(id);
  }

  @GET
  @Path("{id}")
  @Produces(MediaType.APPLICATION_OCTET_STREAM)
  public Response exportWorkspace(@PathParam("id") String id)
  {
    // The export is turned into a File and served as a download; its file name becomes the
    // attachment name.
    File zip = wsRepo().exportWorkspace(id).toFile();
    return Response.ok(zip, MediaType.APPLICATION_OCTET_STREAM)
            .header("Content-Disposition", "attachment; filename=\"" + zip.getName() + "\"")
            .build();
  }

  @POST
  @Path("{id}")
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  public void importProjects(
          @PathParam("id") String id,
          @FormDataParam("file") File file,
          @FormDataParam("file") FormDataContentDisposition fileDetail,
          @FormDataParam("dependentProject") FormDataBodyPart part
  )
  {
    // dependentProject is optional; when the form part is present its value is read as a
    // ProjectIdentifier, otherwise the import gets an empty Optional.
    Optional<ProjectIdentifier> dependentProject = Optional.ofNullable(part)
            .map(p -> p.getValueAs(ProjectIdentifier.class));
    wsRepo().importProjects(id, file.toPath(), fileDetail.getFileName(), dependentProject);
  }

  @POST
  @Path("install/{id}")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public MarketInstallResult installMarketProduct(
          @PathParam("id") String id, MarketProductInstaller.ProductInstallParams params)
  {
    // The repository installs the product into the workspace and returns the installed projects
    // with their demo processes.
    return wsRepo().installMarketProduct(id, params);
  }

}
