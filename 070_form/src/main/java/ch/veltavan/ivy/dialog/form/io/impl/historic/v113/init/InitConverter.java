/*
 * Converter for version 12.0.0 whose convert leaves the tree unchanged, so running it only adds
 * that version step to the chain.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v113.init;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;

public class InitConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("12.0.0");
  }

  @Override
  public void convert(JsonNode root) {}

}
