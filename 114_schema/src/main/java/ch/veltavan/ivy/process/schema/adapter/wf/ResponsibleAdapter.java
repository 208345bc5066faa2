/*
 * Converts task responsibility between model and schema. Types are matched by enum constant name,
 * and the type decides whether a role list, a script or neither is carried.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.task.Responsible;
import ch.veltavan.ivy.process.model.element.value.task.ResponsibleType;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.wf.ResponsibleSchema;
import ch.veltavan.ivy.process.schema.wf.ResponsibleTypeSchema;

import java.util.List;
import java.util.Optional;

public class ResponsibleAdapter implements SchemaValueAdapter<Responsible, ResponsibleSchema> {

  @Override
  public ResponsibleSchema toSchema(Responsible value) {
    var type = ResponsibleTypeSchema.valueOf(value.type().name());
    var responsible = new ResponsibleSchema();
    responsible.type = type;

    // Only the field that belongs to the type is copied: roles for ROLES and the script for the
    // three attribute types. Any other type leaves both fields unset.
    switch (type) {
      case ROLES -> responsible.roles = value.roles();
      case ROLE_FROM_ATTRIBUTE -> responsible.script = value.script();
      case USER_FROM_ATTRIBUTE -> responsible.script = value.script();
      case MEMBERS_FROM_ATTRIBUTE -> responsible.script = value.script();
    }
    return responsible;
  }

  @Override
  public Responsible toValue(ResponsibleSchema schema) {
    // Throws if the schema type has no model constant of the same name.
    var type = ResponsibleType.valueOf(schema.type.name());
    String script = schema.script;
    List<String> roles = schema.roles;
    // Drops data that does not fit the type. DELETE_TASK keeps neither field, ROLES keeps only
    // roles, and the attribute types keep only the script, with null replaced by an empty string
    // so the Responsible always gets a non-null script for them.
    switch (type) {
      case DELETE_TASK -> {
        script = null;
        roles = null;
      }
      case ROLES -> {
        script = null;
      }
      case ROLE_FROM_ATTRIBUTE -> {
        script = Optional.ofNullable(script).orElse("");
        roles = null;
      }
      case USER_FROM_ATTRIBUTE -> {
        script = Optional.ofNullable(script).orElse("");
        roles = null;
      }
      case MEMBERS_FROM_ATTRIBUTE -> {
        script = Optional.ofNullable(script).orElse("");
        roles = null;
      }
    }
    return new Responsible(type, script, roles);
  }

}
