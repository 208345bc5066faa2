/*
 * Adapts a session to the JAX-RS SecurityContext so that resources can ask for the user name and
 * roles. Role names are resolved through the session's own security context.
 */
package ch.veltavan.ivy.webserver.internal.rest.security;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISession;

import java.security.Principal;

import javax.ws.rs.core.SecurityContext;

@SuppressWarnings("deprecation")
class RestSecurityContext implements SecurityContext {

  private final ISession session;

  RestSecurityContext(ISession session) {
    this.session = session;
  }

  @Override
  public Principal getUserPrincipal() {
    // Each call returns a new principal that reads the user name from the session only when
    // getName is called.
    return new IvyPrincipal();
  }

  @Override
  public boolean isUserInRole(String roleName) {
    // Unknown role names give false instead of an error.
    IRole role = session.getSecurityContext().roles().find(roleName);
    if (role == null) {
      return false;
    }
    return session.hasRole(role, true);
  }

  @Override
  public boolean isSecure() {
    return false;
  }

  @Override
  public String getAuthenticationScheme() {
    return "BASIC";
  }

  private class IvyPrincipal implements Principal {

    @Override
    public String getName() {
      return session.getSessionUserName();
    }

  }
}
