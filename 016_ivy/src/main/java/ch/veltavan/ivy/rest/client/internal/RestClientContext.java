/*
 * Exposes the REST clients of one application to scripts. Each client is looked up by name or
 * unique id and returned as a JAX-RS WebTarget, and the names and ids of all configured clients
 * can be listed. Lookups go through the application's REST web service cache.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.rest.client.IRestClientContext;
import ch.veltavan.ivy.rest.client.RestClient;
import ch.veltavan.ivy.rest.client.RestClients;
import ch.veltavan.ivy.security.exec.Sudo;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.ws.rs.client.WebTarget;

/**
 * An ivy-engine internal implementation of {@link IRestClientContext}.
 */
public class RestClientContext implements IRestClientContext
{
  private final RestWebServiceApplicationContext context;

  public RestClientContext(RestWebServiceApplicationContext context)
  {
    this.context = context;
  }

  @Override
  public WebTarget client(String name)
  {
    API.checkParameterNotEmpty(name, "name");
    // The lookup runs inside Sudo.get, so it does not depend on the current user's permissions.
    return Sudo.get(() ->
    {
      var webService = context.getRestWebService(name);
      return client(name, webService);
    });
  }

  @Override
  public WebTarget client(UUID id)
  {
    API.checkParameterNotNull(id, "id");
    return Sudo.get(() ->
    {
      var webService = context.getRestWebService(id);
      return client(id.toString(), webService);
    });
  }

  private static WebTarget client(String nameOrId, ExternalRestWebService externalRestWebService)
  {
    if (externalRestWebService == null)
    {
      throw new NoSuchElementException("The REST client with the given name or id '" + nameOrId + "' does not exist.");
    }
    // Each lookup creates a new call, which registers itself on this thread; the next request sent
    // on this thread is then tracked as that call.
    return externalRestWebService.createCall().getWebTarget();
  }

  @Override
  public List<String> getNames()
  {
    var restClients = getRestClients();
    return restClients.all().stream()
            .map(RestClient::name)
            .collect(Collectors.toList());
  }

  @Override
  public List<UUID> getIds()
  {
    var restClients = getRestClients();
    return restClients.all().stream()
            .map(RestClient::uniqueId)
            .collect(Collectors.toList());
  }

  private RestClients getRestClients()
  {
    // Lists every REST client configured for the application, with no environment argument.
    return RestClients.of(context.getApplication());
  }

}
