package ch.veltavan.ivy.rest.client;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.rest.client.exec.IRestClientExecutionManager;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.UUID;

import javax.ws.rs.client.WebTarget;

/**
 * Contains all RestClients for the Application
 *
 */
@PublicAPI
public interface IRestClientContext
{
  /**
   * The RestClient-WebTarget for the name
   *
   * @param name
   * @return a WebTarget for either global or project RestClients
   * @throws NoSuchElementException if there is no RestClient with the provided name
   */
  @PublicAPI
  WebTarget client(String name) throws NoSuchElementException;

  /***
   * The RestClient-WebTarget referenced by a RestClient-Id
   *
   * @param uniqueId
   * @return a WebTarget for either global or project RestClients
   * @throws NoSuchElementException
   *           if there is no RestClient with the provided Id
   */
  @PublicAPI
  WebTarget client(UUID uniqueId) throws NoSuchElementException;

  /***
   * @return a list of all rest client names
   */
  @PublicAPI
  List<String> getNames();
  
  /**
   * @return a list of all rest client ids
   */
  @PublicAPI
  List<UUID> getIds();

  /**
   * The RestClient-Context for the actual {@link IApplication} in the current ClassLoader.
   *
   * @return a RestclientContext, or null if there is no Application
   */
  @PublicAPI
  static IRestClientContext current()
  {
    // Returns null instead of throwing when no application is current or no context is found.
    // Callers must check for null.
    return Optional.ofNullable(IApplication.current())
            .map(app -> IRestClientExecutionManager.instance().getRestClientContext(app))
            .orElse(null);
  }
}
