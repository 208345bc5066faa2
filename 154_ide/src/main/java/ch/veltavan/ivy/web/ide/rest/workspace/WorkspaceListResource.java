/*
 * Lists the workspaces of the current session user as beans, taking them from that user's
 * WorkspaceRepository.
 */
package ch.veltavan.ivy.web.ide.rest.workspace;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.web.ide.manager.WorkspaceManager;
import ch.veltavan.ivy.web.ide.manager.WorkspaceRepository;
import ch.veltavan.ivy.web.ide.workspace.Workspace;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("web-ide/workspaces")
@Tag(name = "web-ide")
public class WorkspaceListResource
{
  private final WorkspaceManager workspaceManager = WorkspaceManager.instance();

  /**
   * Resolved on every call from the session user, so each request sees only its own user's
   * workspaces; the manager itself is fetched once per resource instance.
   */
  private WorkspaceRepository wsRepo()
  {
    return workspaceManager.get(ISession.current().getSessionUser());
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public List<WorkspaceBean> workspaces()
  {
    return wsRepo().workspaces()
            .map(Workspace::toBean)
            .toList();
  }
}
