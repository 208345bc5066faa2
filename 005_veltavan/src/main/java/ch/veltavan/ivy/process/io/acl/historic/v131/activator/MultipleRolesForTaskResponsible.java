/*
 * Rewrites the task "responsible" objects of a process into the 13.1.1 shape, where an "activator"
 * value becomes either a "roles" array or a "script". convert finds the task objects, task visits
 * each one and its "expiry" object, writeNewJson takes their "responsible" object, and convertNode
 * rewrites it in place. Objects without "responsible" or "activator" are left as they are.
 */
package ch.veltavan.ivy.process.io.acl.historic.v131.activator;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Objects;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MultipleRolesForTaskResponsible implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("13.1.1");
  }

  @Override
  public void convert(JsonNode root)
  {
    // Any element with config.task as an object is converted; elements without config or with a
    // non-object task drop out of the stream.
    new JsonProcessSearch(root).findElements().stream()
            .map(elem -> elem.get("config"))
            .filter(Objects::nonNull)
            .map(config -> config.get("task"))
            .filter(ObjectNode.class::isInstance)
            .map(ObjectNode.class::cast)
            .forEach(MultipleRolesForTaskResponsible::task);
    // Only TaskSwitchGateway elements carry several tasks, as the config.tasks array, and each
    // entry goes through the same task conversion.
    new JsonProcessSearch(root).type("TaskSwitchGateway").findElements().stream()
            .map(elem -> elem.get("config"))
            .filter(Objects::nonNull)
            .map(config -> config.get("tasks"))
            .filter(ArrayNode.class::isInstance)
            .map(ArrayNode.class::cast)
            .forEach(MultipleRolesForTaskResponsible::tasks);
  }

  private static void tasks(ArrayNode tasks)
  {
    for (var task : tasks) {
      task((ObjectNode) task);
    }
  }

  private static void task(ObjectNode task)
  {
    // The expiry object has its own "responsible" and needs the same rewrite as the task itself.
    writeNewJson(task);
    var expiry = task.get("expiry");
    if (expiry instanceof ObjectNode expiryTask) {
      writeNewJson(expiryTask);
    }
  }

  private static void writeNewJson(ObjectNode o)
  {
    if (o == null) {
      return;
    }
    var jResp = o.get("responsible");
    if (jResp == null || !jResp.isObject()) {
      return;
    }
    convertNode((ObjectNode) jResp);

  }

  private static void convertNode(ObjectNode jResponsible)
  {
    var jActivator = jResponsible.get("activator");
    if (jActivator == null) {
      return;
    }
    // A missing type keeps the type absent and only adds roles, so {"activator":"Boss"} becomes
    // {"roles":["Boss"]}.
    var jType = jResponsible.get("type");
    if (jType == null) {
      var jRoles = jResponsible.arrayNode();
      jRoles.add(jActivator.asText());
      jResponsible.set("roles", jRoles);
    }
    else if ("ROLE".equalsIgnoreCase(jType.asText())) {
      jResponsible.remove("type");
      jResponsible.put("type", "ROLES");
      var jRoles = jResponsible.arrayNode();
      jRoles.add(jActivator.asText());
      jResponsible.set("roles", jRoles);
    }
    else {
      // Any other type keeps its type and moves the activator text to "script".
      jResponsible.put("script", jActivator.asText());
    }
    // Every branch ends here, so no converted object keeps "activator".
    jResponsible.remove("activator");
  }
}
