/*
 * Adapts an ivy session to the JAX-RS SecurityContext so resource methods can ask for the user
 * name and roles.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.security;

import ch.veltavan.ivy.security.ISession;

import java.security.Principal;

import javax.ws.rs.core.SecurityContext;

class RestSecurityContext implements SecurityContext {
  private final ISession session;

  RestSecurityContext(ISession session) {
    this.session = session;
  }

  /**
   * Reads the session on each call, so the name reflects the session's current user.
   */
  private class IvyPrincipal implements Principal {

    @Override
    public String getName() {
      return session.getSessionUserName();
    }
  }

  @Override
  public Principal getUserPrincipal() {
    return new IvyPrincipal();
  }

  @Override
  public boolean isUserInRole(String roleName) {
    // A role name that is unknown in the session's security context answers false instead of
    // failing.
    var role = session.getSecurityContext().roles().find(roleName);
    if (role == null) {
      return false;
    }
    return session.hasRole(role);
  }

  @Override
  public boolean isSecure() {
    // Fixed answer whatever the transport or the way the user logged in.
    return false;
  }

  @Override
  public String getAuthenticationScheme() {
    return BASIC_AUTH;
  }

}
