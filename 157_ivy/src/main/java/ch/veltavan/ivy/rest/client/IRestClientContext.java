package ch.veltavan.ivy.rest.client;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

import javax.ws.rs.client.WebTarget;

/**
 * Provides the REST client context of the current application.
 * 
 * It must first be injected as:
 * 
 * <code>
 * import ch.veltavan.ivy.rest.client.IRestClientContext;
 *
 * private IRestClientContext restClient;
 *  
 * public <E> void lookupRestClientContext() {
 *   restClient = IRestClientContext.current();
 * }
 * </code>
 * 
 */
@PublicAPI
public interface IRestClientContext
{
  /**
   * @param name
   * @return JaxRs client for specified REST client config name 
   * @throws NoSuchElementException if client name is not found in current application context
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  WebTarget client(String name) throws NoSuchElementException;
  
  /**
   * @param id
   * @return JaxRs client for specified REST client configuration id 
   * @throws NoSuchElementException if client id is not found in current application context
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  WebTarget client(UUID id) throws NoSuchElementException;
  
  /**
   * @return {@link List} of {@link String}'s with all configured rest client names of current application context.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  List<String> getNames();
  
  /**
   * @return {@link List} of {@link UUID}'s with all configured rest clients of current application context.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  List<UUID> getIds();
  
  /**
   * @return the {@link IRestClientContext} of the application where the script is currently executed
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  public static IRestClientContext current() {
    // Outside an application context there is nothing to adapt, so callers get null rather than an
    // exception and must check for it before use.
    IApplication application = IApplication.current();
    if (application == null) {
      return null;
    }
    // The context is looked up through the application's adapter mechanism. The cast relies on the
    // adapter registered for this interface type implementing it.
    return (IRestClientContext) application.getAdapter(IRestClientContext.class);
  }
}
