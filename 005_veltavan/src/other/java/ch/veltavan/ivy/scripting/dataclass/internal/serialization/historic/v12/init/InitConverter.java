/*
 * Declares the conversion step for version 12.0.0, whose convert method leaves the passed JSON
 * tree exactly as it is.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.v12.init;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import tools.jackson.databind.JsonNode;

public class InitConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("12.0.0");
  }

  @Override
  public void convert(JsonNode root) {
    // initial version
  }
}
