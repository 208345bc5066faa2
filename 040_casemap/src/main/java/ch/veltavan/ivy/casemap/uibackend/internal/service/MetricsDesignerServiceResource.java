/*
 * Designer-side endpoint, open to any caller, that returns the process metrics of one case map as
 * JSON. The metrics are fetched from the monitoring service by the map id in the path; the pmv
 * segment of the base path is not read.
 */
package ch.veltavan.ivy.casemap.uibackend.internal.service;

import ch.veltavan.ivy.casemap.runtime.metrics.internal.CaseMapMonitoringService;
import ch.veltavan.ivy.casemap.runtime.metrics.internal.ProcessMetrics;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.casemap.uibackend.internal.filter.NoCache;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;
import java.util.UUID;

import javax.annotation.security.PermitAll;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@PermitAll
@NoCache
@Hidden
@Path("internal/casemapui/{pmv}")
public class MetricsDesignerServiceResource
{
  @Inject
  ICaseMapEventRepository caseMapEventRepo;
  
  @Inject
  CaseMapMonitoringService caseMapMonitoring;
  
  @GET
  @Produces({ "application/json" })
  @Path("{mapId}/metrics")
  public Response getMetrics(@PathParam("mapId") String mapId)
  {
    // A mapId that is not a valid UUID makes UUID.fromString throw IllegalArgumentException before
    // the service is called.
    List<ProcessMetrics> metrics = caseMapMonitoring.getProcessesMetricsById(UUID.fromString(mapId));
    return Response.ok(metrics, MediaType.APPLICATION_JSON).build();
  }
}
