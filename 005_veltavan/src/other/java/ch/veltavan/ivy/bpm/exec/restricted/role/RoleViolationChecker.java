/*
 * Decides whether the current session may start an event, and throws a forbidden error when it may
 * not. checkPermissions returns early when the permission's exception setting is ignored or when
 * the start allows anonymous access. Otherwise it stores the process data, requires an
 * authenticated session user, and then requires at least one of the listed roles. The error
 * builder reads the stored process data, so it has to be set before either check can throw.
 */
package ch.veltavan.ivy.bpm.exec.restricted.role;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * Role violation checker.
 * Checks whether the session has the role(s) defined in the event start permission.
 */
public class RoleViolationChecker {

  private final ISession session;
  private final ISecurityContext securityContext;
  /**
   * Set by checkPermissions before the checks run, and attached to each role violation error built
   * here.
   */
  private Object out;

  @Inject
  public RoleViolationChecker(ISession session, ISecurityContext securityContext) {
    this.session = session;
    this.securityContext = securityContext;
  }

  public void checkPermissions(StartAccessPermissions permissions, Object processData) {
    if (permissions.exception().isIgnored()) {
      return;
    }

    if (permissions.anonymous()) {
      return;
    }

    this.out = processData;
    checkAuthenticated();
    checkRoles(permissions.roles());
  }

  private void checkAuthenticated() {
    if (session.isSessionUserUnknown()) {
      throw newRoleViolation()
              .withMessage("Access denied. Only authenticated users have access.")
              .build();
    }
  }

  private void checkRoles(List<String> roleNames) {
    // An empty role list lets any authenticated user pass.
    if (roleNames.isEmpty()) {
      return;
    }

    // A name whose lookup yields null is skipped, and one resolved role held by the session is
    // enough. For example, ["Admin","Missing"] passes when the session has Admin.
    var check = roleNames.stream()
            .map(roleName -> securityContext.roles().find(roleName))
            .anyMatch(role -> role!=null && session.hasRole(role));

    if (!check) {
      throw newRoleViolation()
              .withMessage("Access denied. Need one of these roles {0}")
              .withAttribute("roles", roleNames)
              .build();
    }
  }

  /**
   * Shared error template with the forbidden error code and HTTP 403, carrying the process data
   * stored in out.
   */
  private BpmSystemErrorBuilder newRoleViolation() {
    return BpmSystemErrorBuilder.create()
            .withErrorCode(ErrorCode.IVY_SECURITY_FORBIDDEN.getRawCode())
            .withHttpStatusCode(HttpServletResponse.SC_FORBIDDEN)
            .withProcessData(out);
  }
}
