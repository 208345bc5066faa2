/*
 * Maps process permissions to JSON and back, writing only the view flag, as
 * {"view":{"allowed":true}}, and only when it differs from the default for the process kind.
 * Reading accepts only that exact shape and otherwise reports nothing.
 */
package ch.veltavan.ivy.process.io.acl;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.permission.DefaultProcessPermissions;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class JProcessPermissions implements JsonValueObjectAdapter<ProcessPermissions> {

  private final ProcessKind kind;

  JProcessPermissions(ProcessKind kind) {
    this.kind = kind;
  }

  @Override
  public Optional<JsonNode> toJson(ProcessPermissions permissions) {
    var viewAllowed = permissions.isViewAllowed();
    // If the kind's default already matches, nothing is written, so default permissions never show
    // up in the file.
    if (viewAllowed == DefaultProcessPermissions.viewAllowed(kind)) {
      return Optional.empty();
    }
    ObjectNode jPermissions = JsonNodeFactory.instance.objectNode();
    ObjectNode allowedNode = JsonNodeFactory.instance.objectNode();
    allowedNode.set(Key.ALLOWED, JsonNodeFactory.instance.booleanNode(viewAllowed));
    jPermissions.set(Key.VIEW, allowedNode);
    return Optional.of(jPermissions);
  }

  @Override
  public Optional<ProcessPermissions> toValue(JsonNode jPermissions) {
    // A missing or wrongly typed level at any step gives empty rather than an error; for example
    // "allowed":"true" as a string is ignored.
    if (jPermissions == null || !jPermissions.isObject()) {
      return Optional.empty();
    }
    var viewingNode = jPermissions.get(Key.VIEW);
    if (viewingNode == null || !viewingNode.isObject()) {
      return Optional.empty();
    }
    var allowedNode = viewingNode.get(Key.ALLOWED);
    if (allowedNode == null || !allowedNode.isBoolean()) {
      return Optional.empty();
    }

    ProcessPermissions perms = new ProcessPermissions(allowedNode.asBoolean());
    return Optional.of(perms);
  }

  public interface Key {
    String PERMISSIONS = "permissions";
    String VIEW = "view";
    String ALLOWED = "allowed";
  }

}
