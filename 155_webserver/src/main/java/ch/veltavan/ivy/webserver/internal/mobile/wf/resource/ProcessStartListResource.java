/*
 * Serves GET workflow/processstarts. The endpoint lists every process start the current workflow
 * session is allowed to start and maps each one to a ProcessStartBean. The id, name and
 * description come from the process start itself, and the link is converted to an absolute URI.
 * The activator name is looked up in the process model version by the start's request path.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.resource;

import ch.veltavan.ivy.webserver.internal.mobile.wf.model.ProcessStartBean;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Path("workflow/processstarts")
@Tag(name = "mobile")
public class ProcessStartListResource
{
  @Context
  private UriInfo uriInfo;
  
  /**
   * A Provider is injected instead of a session so that get() fetches the session belonging to the
   * current request.
   */
  @Inject 
  private Provider<IWorkflowSession> sessionProvider;
  
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Operation(description = "Returns all process starts that can be started by the authenticated user.")
  public List<ProcessStartBean> get()
  {
    IWorkflowSession session = sessionProvider.get();
    List<IProcessStart> processStarts = session.getStartableProcessStarts();
    // Order follows the list returned by getStartableProcessStarts. An empty list yields an empty
    // JSON array.
    return processStarts.stream()
            .map(this::toProcessStartBean)
            .collect(Collectors.toList());
  }
  
  private ProcessStartBean toProcessStartBean(IProcessStart processStart)
  {
    ProcessStartBean bean = new ProcessStartBean();
    // The bean id is the id of the task start, not of the process start object.
    bean.setId(processStart.getTaskStart().getId());
    bean.setName(processStart.getName());
    bean.setDescription(processStart.getDescription());
    // Made absolute so a mobile client can call the link directly.
    bean.setFullRequestPath(processStart.getLink().toAbsoluteUri());
    bean.setActivatorName(getActivatorName(processStart));
    return bean;
  }

  private String getActivatorName(IProcessStart processStart)
  {
    // The start element is found by the process start's request path within its process model
    // version, and its activator supplies the member name shown to the user.
    IStartElement startElement = processStart.getProcessModelVersion().findStartElement(processStart.getRequestPath());
    return startElement.getActivator().getMemberName();
  }
}
