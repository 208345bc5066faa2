/*
 * Drops the params object from config.call of every UserTask, DialogCall, TriggerCall and
 * SubProcessCall element, as the converter for version 11.1.4. Elements without an object config,
 * or with a config lacking an object call, are skipped.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.dialog;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CallParamsRemover implements JsonConverter {

  private static final List<String> DIALOG_CALLERS = List.of(
      "UserTask",
      "DialogCall",
      "TriggerCall",
      "SubProcessCall");

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.4");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process).findElements().stream()
        .filter(n -> DIALOG_CALLERS.contains(n.get("type").asText()))

        .map(element -> element.get("config"))
        .filter(ObjectNode.class::isInstance)
        .map(ObjectNode.class::cast)
        .forEach(CallParamsRemover::removeParams);
  }

  private static void removeParams(ObjectNode config) {
    Optional.ofNullable(config.get("call"))
        .filter(JsonNode::isObject)
        .map(ObjectNode.class::cast)
        .ifPresent(call -> call.remove("params"));
  }
}
