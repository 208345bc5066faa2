/*
 * Merges dialogId and startMethod of each UserTask and DialogCall config into a single dialog
 * reference, as the converter for version 11.1.2. convert selects elements by exact type name, and
 * dialog builds the reference and writes it through NodeWriter.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.dialog;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * <pre>{@code
 * "config" : {
 *   "dialogId" : "myDialog",
 *   "startMethod" : "exec()",
 * }
 * 
 * to

 * "config" : {
 *   "dialog" : "myDialog:exec()"
 * }
 * }</pre> 
 */
public class DialogIdConverter implements JsonConverter {

  private static final List<String> DIALOG_CALLERS = List.of(
      "UserTask",
      "DialogCall");

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.2");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process).findElements().stream()
        .filter(n -> DIALOG_CALLERS.contains(n.get("type").asText()))
        .forEach(DialogIdConverter::dialog);
  }
  
  private static void dialog(JsonNode node) {
    var config = Optional.ofNullable(node.get("config"))
        .filter(JsonNode::isObject)
        .map(ObjectNode.class::cast);
    if (config.isEmpty()) {
      return;
    }
    ObjectNode configObject = config.get();
    // dialogId is removed before its type is checked, so a non-text id is dropped and nothing is
    // written.
    Optional<String> rawId = Optional.ofNullable(configObject.remove("dialogId"))
        .filter(JsonNode::isTextual)
        .map(JsonNode::asText);
    if (rawId.isEmpty()) {
      return;
    }
    // startMethod is removed only once an id was found; without one it defaults to start(), so an
    // id "myDialog" alone yields "myDialog:start()".
    String rawStart = Optional.ofNullable(configObject.remove("startMethod"))
        .filter(JsonNode::isTextual)
        .map(JsonNode::asText)
        .orElse("start()");
    String ref = rawId.get()+":"+rawStart;
    new NodeWriter(configObject)
        .field("dialog")
        .writeFirst(ref);
  }
}
