/*
 * Turns the outLinks of task switch elements into a "tasks" array. TaskSwitchEvent configs simply
 * lose outLinks. In TaskSwitchGateway configs that have outLinks, each link names a task and is
 * combined with that task's entry from the old "tasks" map, which is replaced by the new array.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.task;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Objects;

import org.apache.commons.lang3.Strings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class TasksMapConverter implements JsonConverter {

  private static final String OUT_LINKS = "outLinks";
  private static final String TASKS = "tasks";

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.12");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
    .type("TaskSwitchEvent")
    .findElements().stream()
    .map(element -> element.get("config"))
    .filter(ObjectNode.class::isInstance)
    .map(ObjectNode.class::cast)
    .forEach(n -> n.remove(OUT_LINKS));

    new JsonProcessSearch(process)
    .type("TaskSwitchGateway")
    .findElements().stream()
    .map(element -> element.get("config"))
    .filter(Objects::nonNull)
    .filter(config -> config.get(OUT_LINKS) != null)
    .filter(ObjectNode.class::isInstance)
    .map(ObjectNode.class::cast)
    .forEach(TasksMapConverter::config);
  }

  private static void config(ObjectNode config) {
    JsonNode node;
    // outLinks is removed in any case, but only an array triggers the rebuild; otherwise the old
    // "tasks" stays.
    if ((node = config.remove(OUT_LINKS)) instanceof ArrayNode links) {
      var array = toArray(links, config.remove(TASKS));
      config.set(TASKS, array);
    }
  }

  private static ArrayNode toArray(ArrayNode links, JsonNode taskMap) {
    var array = links.arrayNode();
    links.elements()
    .forEachRemaining(link -> {
      if (link instanceof TextNode txt) {
        // Link "TaskA.ivp" gives id "TaskA", and the properties of the taskMap entry "TaskA" are
        // copied in after the id, so an "id" in that entry overrides it. Non-text links are
        // skipped, and the array keeps the order of outLinks.
        var id = Strings.CS.removeEnd(txt.asText(), ".ivp");
        var task = links.objectNode();
        task.put("id", id);
        JsonNode node;
        if (taskMap != null && (node = taskMap.get(id)) instanceof ObjectNode taskVal) {
          task.setAll(taskVal);
        }
        array.add(task);
      }
    });
    return array;
  }

}
