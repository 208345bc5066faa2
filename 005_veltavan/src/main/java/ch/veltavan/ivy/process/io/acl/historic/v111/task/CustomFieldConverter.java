/*
 * Upper-cases the "type" of every custom field in the task-like configs of a process. Three passes
 * feed the same task() routine: the "task" object in any element's config, each value of the
 * "tasks" object in TaskSwitchGateway configs, and the "case" object in any element's config.
 * Configs without such an object, or where it is not an object, are skipped.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.task;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Objects;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class CustomFieldConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.7");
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
      .forEach(CustomFieldConverter::task);

    new JsonProcessSearch(process)
    .type("TaskSwitchGateway")
    .findElements().stream()
    .map(element -> element.get("config"))
    .filter(Objects::nonNull)
    .map(config -> config.get("tasks"))
    .filter(ObjectNode.class::isInstance)
    .map(ObjectNode.class::cast)
    .forEach(CustomFieldConverter::tasks);

    new JsonProcessSearch(process)
      .findElements().stream()
      .map(element -> element.get("config"))
      .filter(Objects::nonNull)
      .map(config -> config.get("case"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(CustomFieldConverter::task);
  }

  private static void tasks(ObjectNode tasks) {
    // Each property value of the tasks map is cast to ObjectNode, and a non-object value makes the
    // cast throw ClassCastException.
    tasks.properties()
            .forEach(entry -> task((ObjectNode) entry.getValue()));
  }

  /**
   * A missing or non-array "customFields" leaves the task unchanged, and array entries that are
   * not objects are skipped.
   */
  public static void task(ObjectNode task) {
    Optional.ofNullable(task.get("customFields"))
    .filter(ArrayNode.class::isInstance)
    .map(ArrayNode.class::cast)
    .ifPresent(fields -> fields.forEach(CustomFieldConverter::toUpperCaseType));
  }

private static void toUpperCaseType(JsonNode customField) {
  if (customField instanceof  ObjectNode field) {
    // Only textual types change, and the no-argument toUpperCase uses the default locale: "string"
    // becomes "STRING".
    Optional.ofNullable(field.get("type"))
    .filter(TextNode.class::isInstance)
    .map(TextNode.class::cast)
    .map(TextNode::asText)
    .map(String::toUpperCase)
    .map(field::textNode)
    .ifPresent(upper -> field.set("type", upper));
  }
}}
