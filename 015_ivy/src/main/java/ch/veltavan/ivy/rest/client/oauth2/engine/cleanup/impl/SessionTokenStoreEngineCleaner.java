/*
 * Implements an engine cleaner with id "session-token-store" that, when run, clears the session
 * token store of the current security context.
 */
package ch.veltavan.ivy.rest.client.oauth2.engine.cleanup.impl;

import ch.veltavan.ivy.engine.cleanup.EngineCleaner;
import ch.veltavan.ivy.rest.client.oauth2.SessionTokenStore;
import ch.veltavan.ivy.security.ISecurityContext;

/**
 * clears the token store
 */
public class SessionTokenStoreEngineCleaner implements EngineCleaner {

  @Override
  public String id() {
    return "session-token-store";
  }

  @Override
  public String name() {
    return "sessionTokenStore";
  }

  @Override
  public void clean() {
    var securityContext = ISecurityContext.current();
    // Without a current security context, cleaning returns early and nothing is cleared.
    if (securityContext == null) {
      return;
    }
    SessionTokenStore.clear(securityContext);
  }

}
