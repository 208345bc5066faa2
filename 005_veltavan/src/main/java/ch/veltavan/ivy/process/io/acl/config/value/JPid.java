/*
 * Converts process identifiers to and from JSON text relative to a fixed, non-null parent
 * identifier, so the JSON holds only the suffix and reading rebuilds the full identifier.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

public class JPid implements JsonValueObjectAdapter<PID> {

  private final PID parent;

  /**
   * Anchors on the parent of the element's root process identifier.
   */
  public static JPid relative(NodeElement relative) {
    return new JPid(relative.getRootProcess().getPid().getParent());
  }

  public JPid(PID parent) {
    API.checkParameterNotNull(parent, "parent");
    this.parent = parent;
  }

  @Override
  public Optional<PID> toValue(JsonNode jPID) {
    if (jPID != null && jPID.isTextual()) {
      String relative = jPID.asText();
      // Parent raw id "A1" and text "f3" give "A1-f3"; null or non-text input yields empty.
      PID absolute = PID.of(parent.getRawPid()+"-"+relative);
      return Optional.of(absolute);
    }
    return Optional.empty();
  }

  @Override
  public Optional<JsonNode> toJson(PID pid) {
    if (pid == null) {
      return Optional.empty();
    }
    return pid.relativeTo(parent).map(JsonNodeFactory.instance::textNode);
  }

}
