/*
 * Enforces the access rules read from a REST method's security annotations by throwing JAX-RS
 * exceptions that abort the request. checkDenyAll needs no session and can run first. The login
 * and role checks need the session the caller has resolved.
 */
package ch.veltavan.ivy.webserver.internal.rest.security;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import java.util.List;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotAuthorizedException;

class AnnotationChecker {

  private final SecurityAnnotations annotations;

  AnnotationChecker(SecurityAnnotations annotations) {
    this.annotations = annotations;
  }

  public void checkDenyAll() {
    if (annotations.isDenyAll()) {
      throw new ForbiddenException();
    }
  }

  /**
   * PermitAll skips both user checks, so a request that only got the system session passes here.
   * Any other method needs a real session user who is not the system user, otherwise a 401 is
   * thrown.
   */
  public void checkLoggedIn(ISession session) {
    if (annotations.isPermitAll()) {
      return;
    }
    if (session.getSessionUser() == null) {
      throw new NotAuthorizedException("No user logged in!");
    }
    if (session.isSessionUserSystemUser()) {
      throw new NotAuthorizedException("Non-PermitAll services cannot be called with a System user!");
    }
  }

  public void checkRoleRestrictions(IApplication app, ISession session) {
    List<String> roleRestrictions = annotations.getRoleRestrictions();
    if (roleRestrictions.isEmpty()) {
      return;
    }

    ISecurityContext securityContext = app.getSecurityContext();
    // One matching role is enough. Names that resolve to no role are skipped, and a 403 is thrown
    // only when no name matches.
    for (String roleName : roleRestrictions) {
      var ivyRole = securityContext.roles().find(roleName);
      if (ivyRole != null && session.hasRole(ivyRole, true)) {
        return;
      }
    }
    throw new ForbiddenException();
  }

}
