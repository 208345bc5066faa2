/*
 * Designer-side endpoints for reading and replacing a case map's model under the shared model
 * path, open to any caller. GET builds the view through the base class and answers 404 when the
 * version or the map is missing. PUT looks the map up by uuid and refuses immutable maps with 405.
 * It then converts the JSON model text back into a case map model, sets it and saves it.
 */
package ch.veltavan.ivy.casemap.uibackend.internal.service;

import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.casemap.uibackend.internal.filter.NoCache;
import ch.veltavan.ivy.casemap.uibackend.restricted.service.CaseMapModelToJsonUiConverter;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.Optional;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@PermitAll
@NoCache
@Hidden
@Path(CaseMapDesignerModelRestServiceResource.MODEL_RESOURCE_PATH)
public class CaseMapDesignerModelRestServiceResource extends CaseMapModelRestServiceResourceBase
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
    return Response.ok(model.get(), MediaType.APPLICATION_JSON).build();
  }

  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  public Response setCaseMapModel(CaseMapModelRestServiceModel model, @PathParam("caseMapUuid") String caseMapUuid)
  {
    try
    {
      ICaseMap caseMap = rdmManager.getCaseMap(caseMapUuid);
      if (caseMap == null)
      {
        return Response.status(Status.NOT_FOUND).build();
      }
      if (caseMap.isImmutable())
      {
        return Response.status(Status.METHOD_NOT_ALLOWED).entity("The resource is immutable.").type(MediaType.TEXT_PLAIN).build();
      }
      CaseMapModel caseMapModel = CaseMapModelToJsonUiConverter.fromJson(model.getModel());
      caseMap.setModel(caseMapModel);
      caseMap.save();

      return Response.ok().build();
    }
    catch(Exception ex)
    {
      return Response.serverError().entity(ex.getMessage()).type(MediaType.TEXT_PLAIN).build();
    }
  }
}
