/*
 * Lists, as JSON, the process starts the current workflow session may start. Each start becomes a
 * bean with its id, name, description, an absolute start URL and the name of its activator. The
 * URL is built by a nested subclass of ProcessUriBuilder that appends the start's full request
 * path to the process base URI.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

@Path("{applicationName}/workflow/processstarts")
public class ProcessStartList
{
  @Context
  private UriInfo uriInfo;

  /**
   * The session is obtained through the provider each time get runs, instead of being stored once
   * at injection.
   */
  @Inject
  private Provider<IWorkflowSession> sessionProvider;

  @GET
  @Produces(value = {MediaType.APPLICATION_JSON})
  public List<ProcessStartBean> get()
  {
    IWorkflowSession session = sessionProvider.get();
    // Only starts the session reports as startable are listed. An empty list produces an empty
    // JSON array.
    List<IProcessStart> processStarts = session.getStartableProcessStarts();
    return processStarts.stream()
            .map(this::toProcessStartBean)
            .collect(Collectors.toList());
  }

  /**
   * Converts the given process start into a process start bean including all necessary information.
   */
  private ProcessStartBean toProcessStartBean(IProcessStart processStart)
  {
    ProcessStartBean bean = new ProcessStartBean();

    bean.setId(processStart.getId());
    bean.setName(processStart.getName());
    bean.setDescription(processStart.getDescription());
    // A new builder is made for each start. startRequest stores the start before toUri reads it.
    bean.setFullRequestPath(new ProcessStartUriBuilder(uriInfo).startRequest(processStart).toUri());
    bean.setActivatorName(getActivatorName(processStart));
    return bean;
  }

  /**
   * Resolves the start element in the start's own process model version by its request path, then
   * returns the member name of that element's activator.
   */
  private String getActivatorName(IProcessStart processStart)
  {
    IStartElement startElement = processStart.getProcessModelVersion()
            .findStartElement(processStart.getRequestPath());
    return startElement.getActivator().getMemberName();
  }

  /**
   * startRequest must be called before toUri, because toUri reads the start that startRequest
   * stored.
   */
  private static class ProcessStartUriBuilder extends ProcessUriBuilder
  {
    private IProcessStart processStart;

    public ProcessStartUriBuilder(UriInfo uriInfo)
    {
      super(uriInfo);
    }

    public URI toUri()
    {
      UriBuilder uriBuilder = super.getProcessBaseUriBuilder();
      // The full request path is appended below the pro segment of the web application base.
      uriBuilder.path(processStart.getFullRequestPath());
      return uriBuilder.build();
    }

    public ProcessStartUriBuilder startRequest(IProcessStart start)
    {
      this.processStart = start;
      return this;
    }
  }

}
