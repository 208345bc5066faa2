/*
 * Converts a list of selected column names to and from a JSON array of single-line texts.
 */
package ch.veltavan.ivy.process.io.acl.config.value.db;

import ch.veltavan.ivy.process.io.ArrayWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JArray;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;

public class JSelect implements JsonValueObjectAdapter<List<String>> {

  @Override
  public Optional<List<String>> toValue(JsonNode jSelect) {
    // Only an array node yields a value. Anything else, including null, gives empty, so callers
    // such as JSqlStatement can apply their own default.
    if (jSelect != null && jSelect.isArray()) {
      var columns = JArray.asList(jSelect, col -> new JSingleLineText().toValue(col));
      return Optional.of(columns);
    }
    return Optional.empty();
  }

  @Override
  public Optional<JsonNode> toJson(List<String> columns) {
    var jVars = new ArrayWriter();
    // toJson needs a non-null list, and it drops blank names while writing.
    for (String column : columns) {
      new JSingleLineText().filterBlank(true).toJson(column).ifPresent(jVars::add);
    }
    return jVars.getJson();
  }
}
