/*
 * Converts a task Activator to and from a one-field JSON object. The key is the camel-cased
 * ActivatorType name, so DELETE_TASK becomes "deleteTask", and the value is the activator name.
 * The delete-task type carries no name: it is written as the boolean true and read back with an
 * empty name, whatever value the key holds.
 */
package ch.veltavan.ivy.process.io.acl.config.value.wf;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.value.task.Activator;
import ch.veltavan.ivy.process.model.element.value.task.ActivatorType;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.text.CaseUtils;

public class JActivator implements JsonValueObjectAdapter<Activator> {

  @Override
  public Optional<Activator> toValue(JsonNode jActivator) {
    if (jActivator == null || !jActivator.isObject()) {
      return Optional.empty();
    }
    // Only the first field is read and any further fields of the object are ignored; an object
    // with no fields yields no activator.
    var it = jActivator.fields();
    if (!it.hasNext()) {
      return Optional.empty();
    }
    Map.Entry<String, JsonNode> jEntry = it.next();
    var typeCamel = jEntry.getKey();
    var type = parseCamelType(typeCamel);
    if (type == null) {
      return Optional.empty();
    }

    // A non-textual value, such as a number, leaves the name empty, which rejects the activator
    // unless the type is DELETE_TASK.
    Optional<String> name = Optional.ofNullable(jEntry.getValue())
            .filter(JsonNode::isTextual)
            .map(JsonNode::asText);
    if (type == ActivatorType.DELETE_TASK) {
      name = Optional.of(""); // no input
    }
    if (name.isEmpty()) {
      return Optional.empty();
    }
    var activator = new Activator(name.get(), type);
    return Optional.of(activator);
  }

  @Override
  public Optional<JsonNode> toJson(Activator activator) {
    if (activator == null) {
      return Optional.empty();
    }
    var jActivator = new NodeWriter();
    var camelType = camelType(activator.getType());
    var writer = jActivator.field(camelType);
    if (activator.getType() == ActivatorType.DELETE_TASK) {
      writer.write(jActivator.jNode.booleanNode(true));
    } else {
      writer.write(activator.getName());
    }
    return Optional.of(jActivator.jNode);
  }

  private static String camelType(ActivatorType type) {
    return CaseUtils.toCamelCase(type.name(), false, '_');
  }

  /**
   * Compares the camel-cased name of every enum constant exactly, so the match is case-sensitive;
   * returns null when nothing matches.
   */
  private static ActivatorType parseCamelType(String camelType) {
    for (var type : ActivatorType.values()) {
      if (camelType.equals(camelType(type))) {
        return type;
      }
    }
    return null;
  }

}
