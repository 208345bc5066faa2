/*
 * Holds pending OAuth2 login states in a process-wide Guava cache keyed by a random UUID. newState
 * stores the session, auth id and payload and returns the key; removeState takes the entry out
 * again.
 */
package ch.veltavan.ivy.security.identity.core.auth.oauth2;

import ch.veltavan.ivy.security.ISession;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class OAuth2StateCache {

  public static record OAuth2State(String uuid, ISession session, String authId, Map<String, Object> payload) {}

  /**
   * Entries vanish ten minutes after being stored, which bounds how long a login can stay pending.
   */
  private static final Cache<String, OAuth2State> STATES = CacheBuilder.newBuilder()
          .expireAfterWrite(10, TimeUnit.MINUTES)
          .build();

  public static void clear() {
    STATES.invalidateAll();
  }

  public static List<OAuth2State> states() {
    // Returns a copied list of the current values, not a live view.
    return STATES.asMap().values().stream().toList();
  }

  public static String newState(ISession session, String authId, Map<String, Object> payload) {
    var state = UUID.randomUUID().toString();
    STATES.put(state, new OAuth2State(state, session, authId, payload));
    return state;
  }

  /**
   * Removal makes each state usable once; a second call with the same key returns null.
   */
  public static OAuth2State removeState(String state) {
    return STATES.asMap().remove(state);
  }

}
