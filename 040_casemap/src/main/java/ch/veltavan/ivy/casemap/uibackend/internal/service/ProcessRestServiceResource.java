/*
 * Lists the request starts of the processes reached through the injected process manager, as
 * RestRequestStart entries sorted by project and request path. Without a project name it walks all
 * project data models. With one, it resolves that process model version in the current application
 * and walks only its data model. Each process model is searched for RequestStart elements, and
 * each hit is converted before the sorted list is returned as JSON.
 */
package ch.veltavan.ivy.casemap.uibackend.internal.service;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.uibackend.internal.filter.NoCache;
import ch.veltavan.ivy.casemap.uibackend.internal.model.RestRequestStart;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.security.PermitAll;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.lang3.StringUtils;

@PermitAll
@NoCache
@Hidden
@Path(ProcessRestServiceResource.PROCESSES_RESOURCE_PATH)
public class ProcessRestServiceResource
{
  static final String PROCESSES_RESOURCE_PATH = "internal/casemapui/process";

  @Inject
  IProcessManager processManager;

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getProcesses(@QueryParam("projectname") String projectName)
  {
    // trimToNull turns a missing, empty or blank query parameter into null, which selects every
    // project.
    List<RestRequestStart> requestStarts = getAllProcessesStartsWithRequired(this.processManager, StringUtils.trimToNull(projectName));

    ResponseBuilder response = Response.ok(requestStarts, MediaType.APPLICATION_JSON);
    return response.build();
  }

  private static List<RestRequestStart> getAllProcessesStartsWithRequired(IProcessManager processManager, String projectName)
  {
    // Conversion to RestRequestStart comes before sorting because COMPARATOR reads the converted
    // fields.
    return getProcesses(processManager, projectName)
            .map(IProcess::getModel)
            .flatMap(ProcessRestServiceResource::findStarts)
            .map(RestRequestStart::new)
            .sorted(RestRequestStart.COMPARATOR)
            .collect(Collectors.toList());
  }

  private static Stream<RequestStart> findStarts(ch.veltavan.ivy.process.model.Process process)
  {
    return process.search()
            .type(RequestStart.class)
            .findDeep()
            .stream();
  }

  private static Stream<IProcess> getProcesses(IProcessManager processManager, String projectName)
  {
    // A null name takes the all-projects branch, which reads getProcesses of each data model.
    if (projectName == null)
    {
      return processManager.getProjectDataModels().stream()
              .flatMap(dataModel -> dataModel.getProcesses().stream());
    }

    IApplication app = IApplication.current();
    IProcessModelVersion pmv = app.findProcessModelVersion(projectName);
    if (pmv == null)
    {
      // An unknown project name throws IllegalStateException instead of yielding an empty list.
      throw new IllegalStateException("Could not find pmv '" + projectName + "' in application '" + app.getName() + "'");
    }
    // This relies on the project's data model being an IProjectProcessManager.
    return Stream.of(processManager.getProjectDataModelFor(pmv))
            .flatMap(dataModel -> dataModel.getAllProcesses().stream());
  }
}
