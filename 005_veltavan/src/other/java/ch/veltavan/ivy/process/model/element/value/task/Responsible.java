package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.api.API;

import java.util.List;

/**
 * Used to declare who is responsible to work on the task
 *
 */
public record Responsible(
        ResponsibleType type,
        String script,
        List<String> roles) {

  /** responsible shortcut for a system user */
  public static final Responsible SYSTEM = forScriptUser("\"SYSTEM\"");

  /**
   * Checks per type: DELETE_TASK has neither script nor roles. ROLES needs non-empty roles and no
   * script. The attribute types need a script and no roles.
   */
  public Responsible {
    API.checkNotNull(type, "type");
    switch (type) {
      case DELETE_TASK -> {
        API.checkNull(script, "script");
        API.checkNull(roles, "roles");
      }
      case ROLES -> {
        API.checkNull(script, "script");
        API.checkNotEmpty(roles, "roles");
      }
      case ROLE_FROM_ATTRIBUTE, USER_FROM_ATTRIBUTE, MEMBERS_FROM_ATTRIBUTE -> {
        API.checkNotNull(script, "script");
        API.checkNull(roles, "roles");
      }
      // Any other type accepts any combination of script and roles.
      default -> {/*ok - no additional checks needed*/ }
    }
  }

  public Responsible setScript(String newScript) {
    // Type and roles are kept, so a non-null script on a ROLES or DELETE_TASK responsible fails
    // the checks above.
    return new Responsible(type, newScript, roles);
  }

  /**
   * @param roles fixed roles to which a task should be assigned to
   */
  public static Responsible forRoles(String... roles) {
    // List.of rejects null role names, and calling this with no roles fails the not-empty check.
    return new Responsible(ResponsibleType.ROLES, null, List.of(roles));
  }

  /**
   * @param script any script that must return one role
   */
  public static Responsible forScriptRole(String script) {
    return new Responsible(ResponsibleType.ROLE_FROM_ATTRIBUTE, script, null);
  }

  /**
   * @param script any script that must return one user (with role: application user)
   */
  public static Responsible forScriptUser(String script) {
    return new Responsible(ResponsibleType.USER_FROM_ATTRIBUTE, script, null);
  }

  /**
   * @param script returns a single role or member of a single role
   */
  public static Responsible forScriptMembers(String script) {
    return new Responsible(ResponsibleType.MEMBERS_FROM_ATTRIBUTE, script, null);
  }

  /**
   * a responsible that deletes the task
   */
  public static Responsible deleteTask() {
    return new Responsible(ResponsibleType.DELETE_TASK, null, null);
  }

}
