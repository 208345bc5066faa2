/*
 * Engine-side read of a case map model on the same path as the designer resource, limited to the
 * Everybody role. It reuses the base lookup and answers 404 when nothing is found.
 */
package ch.veltavan.ivy.casemap.uibackend.internal.service;

import ch.veltavan.ivy.casemap.uibackend.internal.filter.NoCache;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.Optional;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@RolesAllowed("Everybody")
@NoCache
@Hidden
@Path(CaseMapDesignerModelRestServiceResource.MODEL_RESOURCE_PATH)
public class CaseMapEngineModelRestServiceResource extends CaseMapModelRestServiceResourceBase
{
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getCaseMapModel(@PathParam("pmv") String pmvName, @PathParam("caseMapUuid") String caseMapUuid)
  {
    Optional<CaseMapModelRestServiceModel> model = getCaseMapRestServiceModel(pmvName, caseMapUuid);
    if (model.isEmpty())
    {
      return Response.status(Status.NOT_FOUND).build();
    }
    // Always marks the returned model immutable, overriding the flag copied from the map.
    model.get().setImmutable(true);

    return Response.ok(model.get(), MediaType.APPLICATION_JSON).build();
  }
}
