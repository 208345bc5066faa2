/*
 * Declares 12.0.0 as a data class version whose conversion leaves the tree unchanged.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.v12.init;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;

public class InitConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("12.0.0");
  }

  @Override
  public void convert(JsonNode root) {
    // initial version: nothing to convert
  }

}
