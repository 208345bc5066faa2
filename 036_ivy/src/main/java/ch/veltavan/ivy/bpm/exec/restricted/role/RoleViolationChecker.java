package ch.veltavan.ivy.bpm.exec.restricted.role;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import jakarta.inject.Inject;

import java.util.List;

@SuppressWarnings({"restricted", "deprecation"})
public class RoleViolationChecker {

  private final ISession session;
  private final ISecurityContext securityContext;
  // Set by checkPermissions before any check runs, so every role violation built afterwards
  // carries the caller's process data.
  private Object out;

  @Inject
  public RoleViolationChecker(ISession session, ISecurityContext securityContext) {
    this.session = session;
    this.securityContext = securityContext;
  }

  /**
   * Checks if the current user has the required permissions
   *
   * @param permissions - the permissions to check
   * @param processData - additional process data (used for error code mapping)
   *
   * @throws BpmSystemError
   *           with {@link ErrorCode#IVY_SECURITY_FORBIDDEN} (HTTP 403) if the user is not
   *           authenticated or has none of the required roles
   */
  @SuppressWarnings("unchecked")
  public void checkPermissions(StartAccessPermissions permissions, Object processData) {
    // An ignored exception setting or anonymous access skips every check, including the
    // authentication check.
    if (permissions.exception().isIgnored()) {
      return;
    }
    if (permissions.anonymous()) {
      return;
    }
    out = processData;
    // Authentication is checked first, so an unknown user is rejected even when no roles are
    // required.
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
    // guard optimization
    if (roleNames.isEmpty()) {
      return;
    }

    // One matching role is enough. Role names that find() cannot resolve are skipped, so a list of
    // only unknown names always fails.
    boolean check = roleNames.stream()
            .map(roleName -> securityContext.roles().find(roleName))
            .anyMatch(role -> role != null && session.hasRole(role));

    if (!check) {
      throw newRoleViolation()
              .withMessage("Access denied. Need one of these roles {0}")
              .withAttribute("roles", roleNames)
              .build();
    }
  }

  private BpmSystemErrorBuilder newRoleViolation() {
    return BpmSystemErrorBuilder
            .create()
            .withErrorCode(ErrorCode.IVY_SECURITY_FORBIDDEN.getRawCode())
            .withHttpStatusCode(403)
            .withProcessData(out);
  }

}
