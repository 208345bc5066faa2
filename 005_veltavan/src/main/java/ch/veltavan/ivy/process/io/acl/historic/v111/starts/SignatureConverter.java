/*
 * Renames the config key callSignature to signature and moves it to the front of the object, for
 * version 11.1.13. The convert pass skips RequestStart and WebserviceStart elements, whose
 * converters call rename themselves through RequestStartConverter.lts11.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.starts;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JCondition;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class SignatureConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.13");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .filter(Predicate.not(
        JCondition.isType("RequestStart").or(
        JCondition.isType("WebserviceStart")))
      )
      .config(c -> c.get("callSignature") instanceof TextNode)
      .findConfigs()
      .forEach(SignatureConverter::rename);
  }

  /**
   * The guard is repeated here because lts11 calls this directly, without the text filter used in
   * convert.
   */
  static void rename(ObjectNode config) {
    if (!(config.get("callSignature") instanceof TextNode)) {
      return;
    }

    // ObjectNode has no way to insert at a given position, so the entries are copied, cleared, and
    // set back with signature first. For example, {"a":1,"callSignature":"s"} becomes
    // {"signature":"s","a":1}.
    var copy = config.deepCopy();
    config.removeAll();

    var remove = copy.remove("callSignature");
    config.set("signature", remove);
    config.setAll(copy);
  }

}
