/*
 * Declares version 12.0.0 with a convert step that leaves the JSON tree unchanged.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v113.init;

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
    // nothing to convert
  }
}
