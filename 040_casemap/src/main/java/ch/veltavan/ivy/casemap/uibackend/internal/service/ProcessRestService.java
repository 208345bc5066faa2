/*
 * Lists process request start elements as JSON through a GET endpoint, optionally narrowed to one
 * project by a query parameter. The endpoint normalizes the parameter and passes it with the
 * injected process manager to a static helper. The helper loads the project process managers and
 * keeps those that match. It searches each of their processes deeply for request starts, wraps
 * each in a RestRequestStart and sorts the result.
 */
package ch.veltavan.ivy.casemap.uibackend.internal.service;

import ch.veltavan.ivy.casemap.uibackend.internal.filter.NoCache;
import ch.veltavan.ivy.casemap.uibackend.internal.model.RestRequestStart;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

@Path("{applicationName}/internal/casemapui/process")
@PermitAll
@NoCache
public class ProcessRestService {

  /**
   * Same as the class path without its leading application name segment.
   */
  static final String PROCESSES_RESOURCE_PATH = "internal/casemapui/process";

  @Inject
  IProcessManager processManager;

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getProcesses(@QueryParam("projectname") String projectName) {
    // trimToNull turns an absent, empty or whitespace-only projectname into null, which means all
    // projects; for example "  demo " becomes "demo".
    var requestStarts = getAllProcessesStartsWithRequired(processManager,
            StringUtils.trimToNull(projectName));
    var response = Response.ok(requestStarts, MediaType.APPLICATION_JSON);
    return response.build();
  }

  private static List<RestRequestStart> getAllProcessesStartsWithRequired(IProcessManager processManager,
          String projectName) {
    // Project names are compared with a case-sensitive equals, so an unknown name yields an empty
    // list. Without a project filter getProcesses(null) is used per manager; with one,
    // getAllProcesses(null).
    List<RestRequestStart> requestStarts = getProjectProcessManagers(processManager).stream()
            .filter(projectProcessManager -> projectName == null
                    || projectProcessManager.getProject().getName().equals(projectName))
            .flatMap(dataModel -> projectName == null ? dataModel.getProcesses(null).stream() :
                    dataModel.getAllProcesses(null).stream())
            .map(process -> ProcessElementFactory.create(process))
            .flatMap(process -> process.search().type(RequestStart.class).findDeep().stream())
            .map(requestStart -> new RestRequestStart(requestStart))
            .collect(Collectors.toList());

    // Sorting happens after collection so the order depends only on RestRequestStart.COMPARATOR,
    // not on manager or process order.
    requestStarts.sort(RestRequestStart.COMPARATOR);

    return requestStarts;
  }

  private static List<IProjectProcessManager> getProjectProcessManagers(IProcessManager processManager) {
    // ResourceDataModelException is checked, so it is rethrown wrapped in the unchecked
    // IvyRuntimeException to fit the stream pipeline's caller.
    try {
      return processManager.getProjectDataModels();
    } catch (ResourceDataModelException ex) {
      throw new IvyRuntimeException(ex);
    }
  }


}
