/*
 * Keeps pending OAuth2 states in a static, process-wide cache keyed by a random UUID string.
 * newState stores the session, auth id and payload and returns the key, and removeState takes the
 * entry out so it can be used once, returning null for an unknown or expired key.
 */
package ch.veltavan.ivy.security.identity.core.auth.oauth2;

import ch.veltavan.ivy.security.ISession;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OAuth2StateCache {

  public record OAuth2State(String uuid, ISession session, String authId, Map<String, Object> payload){}

  /**
   * Entries expire ten minutes after they are written, whether or not they were read.
   */
  private static final Cache<String, OAuth2State> STATES = CacheBuilder.newBuilder()
          .expireAfterWrite(Duration.ofMinutes(10))
          .build();

  public static void clear() {
    STATES.invalidateAll();
  }

  public static List<OAuth2State> states() {
    return STATES.asMap().values().stream().toList();
  }

  public static String newState(ISession session, String authId, Map<String, Object> payload) {
    var state = UUID.randomUUID().toString();
    STATES.put(state, new OAuth2State(state, session, authId, payload));
    return state;
  }

  public static OAuth2State removeState(String state) {
    var obj = STATES.asMap().remove(state);
    return obj;
  }
}
