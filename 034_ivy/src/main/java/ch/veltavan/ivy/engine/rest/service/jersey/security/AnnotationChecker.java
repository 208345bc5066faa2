/*
 * Enforces a resource method's security annotations as three checks that throw JAX-RS exceptions:
 * 403 for deny-all or missing roles, and 401 for a missing or system user.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.security;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.security.IRole;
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
   * PermitAll skips both checks; every other method needs a real, non-system session user.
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

  /**
   * One matching role is enough, and names that are unknown in the application's security context
   * are skipped. Example: ["Manager","Unknown"] with a user holding Manager returns; if the user
   * holds no listed role, the result is 403.
   */
  public void checkRoleRestrictions(IApplication app, ISession session) {
    List<String> roleRestrictions = annotations.getRoleRestrictions();
    if (roleRestrictions.isEmpty()) {
      return;
    }

    ISecurityContext securityContext = app.getSecurityContext();
    for (String roleName : roleRestrictions) {
      IRole ivyRole = securityContext.roles().find(roleName);
      if (ivyRole != null && session.hasRole(ivyRole)) {
        return;
      }
    }
    throw new ForbiddenException();
  }

}
