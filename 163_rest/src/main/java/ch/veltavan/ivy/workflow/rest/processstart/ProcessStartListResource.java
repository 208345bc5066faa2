/*
 * Lists, as JSON, the process starts the current session may start, one bean per start. Each bean
 * takes its id from the start's task start, its link as an absolute URI, and its activator name
 * from the start element found in the process model version.
 */
package ch.veltavan.ivy.workflow.rest.processstart;

import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Tag(name = "workflow")
@Deprecated
@Path("workflow/processstarts")
public class ProcessStartListResource
{
  @Context
  private UriInfo uriInfo;
  
  /**
   * A provider, so the session is fetched on each get() call rather than once when the resource is
   * created.
   */
  @Inject private Provider<IWorkflowSession> sessionProvider;

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Operation(deprecated=true, description="Deprecated instead use workflow/startables. Returns all process starts that can be started by the current user.")
  public List<ProcessStartBean> get()
  {
    var session = sessionProvider.get();
    List<IProcessStart> processStarts = session.getStartableProcessStarts();
    // Order follows the session's list, and an empty list yields an empty JSON array.
    return processStarts.stream().map(this::toProcessStartBean).toList();
  }

  private ProcessStartBean toProcessStartBean(IProcessStart processStart)
  {
    // The id is the task start's id, not one of the process start itself.
    return new ProcessStartBean(processStart.getTaskStart().getId(), processStart.getName(),
            processStart.getDescription(),
            getActivatorName(processStart),
            processStart.getLink().toAbsoluteUri());
  }

  /**
   * Looks up the start element in the process model version by the start's request path, then
   * reads its activator's member name, or null when the start lists no roles.
   */
  private String getActivatorName(IProcessStart processStart) 
  {
    var activator = processStart.getProcessModelVersion()
            .findStartElement(processStart.getRequestPath())
            .getActivator();
    return activator != null ? activator.getMemberName() : null;
  }
}
