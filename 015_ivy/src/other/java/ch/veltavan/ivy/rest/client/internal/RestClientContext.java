/*
 * Gives an application's code access to its configured REST clients. Looking a client up by name
 * or id creates a new tracked call and returns that call's WebTarget. Names and ids are listed
 * from the application's RestClients.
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
    // The lookup and call creation run inside Sudo.get.
    return Sudo.get(() -> client(name, context.getRestWebService(name)));
  }

  @Override
  public WebTarget client(UUID id)
  {
    API.checkParameterNotNull(id, "id");
    return Sudo.get(() -> client(id.toString(), context.getRestWebService(id)));
  }

  /**
   * An unknown name or id raises NoSuchElementException with that name or id. Otherwise each
   * lookup creates a new call, parking it on the current thread.
   */
  private static WebTarget client(String nameOrId, ExternalRestWebService externalRestWebService)
  {
    if (externalRestWebService == null)
    {
      throw new NoSuchElementException("The REST client with the given name or id '" + nameOrId + "' does not exist.");
    }
    return externalRestWebService.createCall().getWebTarget();
  }

  @Override
  public List<String> getNames()
  {
    return getRestClients().all().stream().map(RestClient::name).collect(Collectors.toList());
  }

  @Override
  public List<UUID> getIds()
  {
    return getRestClients().all().stream().map(RestClient::uniqueId).collect(Collectors.toList());
  }

  private RestClients getRestClients()
  {
    return RestClients.of(this.context.getApplication());
  }
}
