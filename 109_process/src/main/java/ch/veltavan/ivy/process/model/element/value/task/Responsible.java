/*
 * Describes who is responsible for a task: a type plus either a role list or a script, depending
 * on that type. The constructor checks that the fields fit the type, and the static factories and
 * setScript all build instances through it.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.api.API;

import java.util.List;

/** 
 * The task responsibility
 */
public record Responsible(ResponsibleType type, String script, List<String> roles) {
  
  public static final Responsible SYSTEM = forScriptUser("\"SYSTEM\"");
  
  public Responsible(ResponsibleType type, String script, List<String> roles) {
    API.checkNotNull(type, "type");
    // DELETE_TASK expects both script and roles to be null, and ROLES expects a null script with
    // non-empty roles. The three attribute types expect a script with null roles.
    switch(type) {
      case DELETE_TASK -> {
        API.checkNull(script, "script");
        API.checkNull(roles, "roles");
      }
      case ROLES -> {
        API.checkNull(script, "script");
        API.checkNotEmpty(roles, "roles");
      }
      case MEMBERS_FROM_ATTRIBUTE, ROLE_FROM_ATTRIBUTE, USER_FROM_ATTRIBUTE -> {
        API.checkNotNull(script, "script");
        API.checkNull(roles, "roles");
      }
    }
    this.script = script;
    this.roles = roles;
    this.type = type;
  }
  
  public Responsible setScript(String script) {
    // Keeps the current type, so a non-null script fits only the attribute types, because the
    // ROLES and DELETE_TASK checks expect a null script.
    return new Responsible(type, script, roles);
  }
  
  public static Responsible forRoles(String... roles) {
    // Called with no arguments, this gives an empty list, which the ROLES check refuses. List.of
    // also throws on a null role name.
    return new Responsible(ResponsibleType.ROLES, null, List.of(roles));
  }

  public static Responsible forScriptRole(String script) {
    return new Responsible(ResponsibleType.ROLE_FROM_ATTRIBUTE, script, null);
  }
  
  public static Responsible forScriptUser(String scriptUser) {
    return new Responsible(ResponsibleType.USER_FROM_ATTRIBUTE, scriptUser, null);
  }

  public static Responsible forScriptMembers(String script) {
    return new Responsible(ResponsibleType.MEMBERS_FROM_ATTRIBUTE, script, null);
  }
  
  public static Responsible deleteTask() {
    return new Responsible(ResponsibleType.DELETE_TASK, null, null);
  }
}
