/*
 * Converts the legacy "responsible" object of tasks into a typed form. Tasks are the "task" object
 * of any element's config and each value of a TaskSwitchGateway's "tasks" object, each together
 * with its "expiry" object. The legacy form holds a property whose key is a camelCase
 * LegacyResponsibleType name and whose value is the activator text. toValue parses it into a
 * LegacyResponsible, and toJson writes {"type": NAME, "activator": text}. Anything that does not
 * parse is left unchanged.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.task;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.text.CaseUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ResponsibleConverter implements JsonConverter {

  public enum LegacyResponsibleType {
    DELETE_TASK,
    ROLE,
    ROLE_FROM_ATTRIBUTE,
    USER_FROM_ATTRIBUTE, MEMBERS_FROM_ATTRIBUTE
  }

  public static record LegacyResponsible(LegacyResponsibleType type, String name) {}

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.5");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
    .findElements().stream()
    .map(element -> element.get("config"))
    .filter(Objects::nonNull)
    .map(config -> config.get("task"))
    .filter(ObjectNode.class::isInstance)
    .map(ObjectNode.class::cast)
    .forEach(ResponsibleConverter::task);

    new JsonProcessSearch(process)
    .type("TaskSwitchGateway")
    .findElements().stream()
    .map(element -> element.get("config"))
    .filter(Objects::nonNull)
    .map(config -> config.get("tasks"))
    .filter(ObjectNode.class::isInstance)
    .map(ObjectNode.class::cast)
    .forEach(ResponsibleConverter::tasks);
  }

  /**
   * Each map value is cast to ObjectNode, and a non-object value throws ClassCastException.
   */
  private static void tasks(ObjectNode tasks) {
    tasks.properties().forEach(entry -> task((ObjectNode) entry.getValue()));
  }

  public static void task(ObjectNode task) {
    writeNewJson(task);

    var expiry = task.get("expiry");
    if (expiry instanceof ObjectNode node) {
      writeNewJson(node);
    }
  }

  private static void writeNewJson(ObjectNode node) {
    if (node == null) {
      return;
    }
    var responsible = node.get("responsible");
    if (responsible == null) {
      return;
    }
    toValue(responsible)
    .flatMap(ResponsibleConverter::toJson)
    .ifPresent(newJson -> node.set("responsible", newJson));
  }

  private static Optional<LegacyResponsible> toValue(JsonNode jResponsible) {
    if (jResponsible == null || !jResponsible.isObject()) {
      return Optional.empty();
    }
    if (jResponsible.properties().isEmpty()) {
      return Optional.empty();
    }
    // Only the first property is read, and any further ones are lost when the node is replaced.
    var jEntry = jResponsible.properties().iterator().next();

    var typeCamel = jEntry.getKey();
    var type = parseCamelType(typeCamel);
    if (type == null) {
      return Optional.empty();
    }

    var name = Optional.ofNullable(jEntry.getValue())
            .filter(JsonNode::isTextual)
            .map(JsonNode::asText);
    // DELETE_TASK needs no activator, so its value is ignored, even when it is not text, and
    // replaced by an empty name.
    if (type == LegacyResponsibleType.DELETE_TASK) {
      name = Optional.of("");
    }
    if (name.isEmpty()) {
      return Optional.empty();
    }
    var responsible = new LegacyResponsible(type, name.get());
    return Optional.of(responsible);
  }

  private static String camelType(LegacyResponsibleType type) {
    // "ROLE_FROM_ATTRIBUTE" becomes "roleFromAttribute", so {"roleFromAttribute":"in.role"}
    // converts to {"type":"ROLE_FROM_ATTRIBUTE","activator":"in.role"}.
    return CaseUtils.toCamelCase(type.name(), false, new char[]{'_'});
  }

  /**
   * Scans every constant in turn; the key must match case-sensitively, and an unknown key yields
   * null.
   */
  private static LegacyResponsibleType parseCamelType(String camelType) {
    for (var type : LegacyResponsibleType.values()) {
      if (camelType.equals(camelType(type))) {
      return type;
    }
    }
    return null;
  }

  private static Optional<JsonNode> toJson(LegacyResponsible responsible) {
    if (responsible == null) {
      return Optional.empty();
    }
    var jResponsible =  new NodeWriter();
    jResponsible.field("type").write(responsible.type().name());
    // DELETE_TASK is written as {"type":"DELETE_TASK"} with no activator.
    if (responsible.type() != LegacyResponsibleType.DELETE_TASK) {
      jResponsible.field("activator").write(responsible.name());
    }
    return Optional.of(jResponsible.jNode);
  }

}
