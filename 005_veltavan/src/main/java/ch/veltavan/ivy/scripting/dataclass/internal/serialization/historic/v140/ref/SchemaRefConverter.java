/*
 * Declares the conversion step for version 14.0.0, whose convert method leaves the given JSON tree
 * unchanged.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.v140.ref;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;

public class SchemaRefConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("14.0.0");
  }

  @Override
  public void convert(JsonNode root) {
  }
}
