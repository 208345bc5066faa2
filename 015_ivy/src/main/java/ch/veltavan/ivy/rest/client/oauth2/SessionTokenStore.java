package ch.veltavan.ivy.rest.client.oauth2;

import ch.veltavan.ivy.security.ISecurityContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the OAuth2 tokens that REST clients obtained for the sessions of a security context. The
 * store lives from the start to the stop of the REST client execution; stopping forgets all
 * tokens.
 */
public final class SessionTokenStore
{
  private static final Map<ISecurityContext, Map<String, Object>> TOKENS = new ConcurrentHashMap<>();

  private SessionTokenStore()
  {
  }

  /**
   * Starts with an empty store.
   */
  public static void start()
  {
    TOKENS.clear();
  }

  /**
   * Forgets the tokens of all security contexts.
   */
  public static void stop()
  {
    TOKENS.clear();
  }

  /**
   * Forgets the tokens of the sessions of the security context.
   */
  public static void clear(ISecurityContext securityContext)
  {
    TOKENS.remove(securityContext);
  }
}
