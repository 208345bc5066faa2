/*
 * Wraps a JAX-RS Response to classify its status and turn failures into SearchEngineException.
 * success throws on any status outside the 2xx family. bulk first calls success, then reads the
 * body as a BulkResponse and throws only when some item failed with a status other than 409, so
 * conflicts alone pass.
 */
package ch.veltavan.ivy.searchengine.client.impl;

import ch.veltavan.ivy.searchengine.SearchEngineException;

import java.util.function.Supplier;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public class ResponseCheck
{
  private final Response response;

  public ResponseCheck(Response response)
  {
    this.response = response;
  }

  public boolean isNotFound()
  {
    if (response.getStatus() == Status.NOT_FOUND.getStatusCode())
    {
      return true;
    }
    return false;
  }

  public boolean isUnavailable()
  {
    if (response.getStatus() == Status.SERVICE_UNAVAILABLE.getStatusCode())
    {
      return true;
    }
    return false;
  }

  public void success(Supplier<String> message)
  {
    if (response.getStatusInfo().getFamily() != Status.Family.SUCCESSFUL)
    {
      throw new SearchEngineException(message.get(), response);
    }
  }

  public void bulk(Supplier<String> message)
  {
    success(message);
    // Reached only after success passed; reading the entity consumes the response body.
    var bulk = response.readEntity(BulkResponse.class);
    if (bulk.hasNonConflictErrors())
    {
      throw new SearchEngineException(message.get() + ". Bulk Error: " + bulk.errorMessage());
    }
  }
}
