/*
 * Serves the per-process metrics of one case map as JSON through a GET endpoint under an
 * application-scoped path. The map id from the URL is parsed to a UUID and handed to the injected
 * monitoring service, whose list becomes the response body.
 */
package ch.veltavan.ivy.casemap.uibackend.internal.service;

import ch.veltavan.ivy.casemap.runtime.metrics.internal.CaseMapMonitoringService;
import ch.veltavan.ivy.casemap.runtime.metrics.internal.ProcessMetrics;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.casemap.uibackend.internal.filter.NoCache;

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

@Path("{applicationName}/internal/casemapui")
@PermitAll
@NoCache
public class MetricsService {

  @Inject
  ICaseMapEventRepository caseMapEventRepo;

  @Inject
  CaseMapMonitoringService caseMapMonitoring;

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Path("{mapId}/metrics")
  public Response getMetrics(@PathParam("mapId") String mapId) {
    // UUID.fromString throws IllegalArgumentException for a malformed mapId, so no monitoring
    // lookup happens in that case.
    List<ProcessMetrics> metrics = caseMapMonitoring.getProcessesMetricsById(UUID.fromString(mapId));
    var response = Response.ok(metrics, MediaType.APPLICATION_JSON);
    return response.build();
  }

}
