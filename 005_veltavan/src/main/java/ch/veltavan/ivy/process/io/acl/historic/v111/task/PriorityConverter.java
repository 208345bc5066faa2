/*
 * Rewrites text priorities of task configs into a structured object. Tasks are found as the "task"
 * object of any element's config and as each value of a TaskSwitchGateway's "tasks" object. For
 * each task, both its own "priority" and its "expiry" object's "priority" are converted. A text
 * value goes through toValue, which turns a LevelSchema constant name into that constant's int
 * value as script text. It then goes through toJson, which maps an int that LevelSchema resolves
 * back to a level name and keeps anything else as a script.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.task;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.schema.wf.LevelSchema;

import java.util.Objects;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PriorityConverter implements JsonConverter {

  private static final String SCRIPT_LEVEL = "SCRIPT";

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.3");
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
            .forEach(PriorityConverter::task);

    new JsonProcessSearch(process)
            .type("TaskSwitchGateway")
            .findElements().stream()
            .map(element -> element.get("config"))
            .filter(Objects::nonNull)
            .map(config -> config.get("tasks"))
            .filter(ObjectNode.class::isInstance)
            .map(ObjectNode.class::cast)
            .forEach(PriorityConverter::tasks);
  }

  private static void tasks(ObjectNode tasks) {
    tasks.properties().forEach(entry -> task((ObjectNode) entry.getValue()));
  }

  /**
   * Non-text priorities are left as they are, so an already structured priority is not converted
   * again.
   */
  public static void task(ObjectNode task) {
    Optional.ofNullable(task.get("priority"))
            .filter(JsonNode::isTextual)
            .flatMap(PriorityConverter::priority)
            .ifPresent(newPrio -> task.set("priority", newPrio));

    JsonNode node;
    if ((node = task.get("expiry")) instanceof ObjectNode expiry) {
      Optional.ofNullable(expiry.get("priority"))
      .filter(JsonNode::isTextual)
      .flatMap(PriorityConverter::priority)
      .ifPresent(newPrio -> expiry.set("priority", newPrio));
    }
  }

  private static Optional<JsonNode> priority(JsonNode oldPrio) {
    return toValue(oldPrio)
          .flatMap(PriorityConverter::toJson);
  }

  public static Optional<IvyScriptExpression> toValue(JsonNode jPriority) {
    return new JSingleLineText().toValue(jPriority)
      .map(PriorityConverter::priorityOrCode)
      .map(IvyScriptExpression::new);
  }

  /**
   * A text naming a LevelSchema constant exactly becomes that constant's intValue as a string,
   * because Enum.valueOf is case-sensitive; any other text is kept as script code.
   */
  private static String priorityOrCode(String text) {
    return wfPriority(text).map(LevelSchema::intValue).map(String::valueOf).orElse(text);
    }

  private static Optional<LevelSchema> wfPriority(String rawText) {
    try {
      return Optional.of(Enum.valueOf(LevelSchema.class, rawText));
    } catch(IllegalArgumentException ex) {
      return Optional.empty();
    }
  }

  public static Optional<JsonNode> toJson(IvyScriptExpression expression) {
    // A null or empty expression yields no JSON, and the caller then keeps the old priority node.
    if (expression == null || expression.isEmpty()) {
      return Optional.empty();
    }
    // Only a raw expression that parses as an int, and for which LevelSchema.valueOf returns
    // non-null, becomes a level name; otherwise level stays empty.
    Optional<String> level = parseInt(expression.getRawExpression())
            .flatMap(index -> Optional.ofNullable(LevelSchema.valueOf(index)))
            .map(Enum::name);
    NodeWriter priority = new NodeWriter();
    // With no level the result is a script level: "in.prio" gives
    // {"level":"SCRIPT","script":"in.prio"}.
    priority.field(Key.LEVEL).write(level.orElse(SCRIPT_LEVEL));
    if (level.isEmpty()) {
      priority.field(Key.SCRIPT).write(expression.getRawExpression());
    }
    return priority.getJson();
  }

  private static Optional<Integer> parseInt(String prio) {
    try {
      return Optional.of(Integer.parseInt(prio));
    } catch (NumberFormatException ex) {
      return Optional.empty();
    }
  }

  private interface Key {
    final String LEVEL = "level";
    final String SCRIPT = "script";
  }

}
