/*
 * Drops the top-level "id" property from a form whose root is a JSON object; ids on nested
 * components are not touched.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v132.formId;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RemoveFormIdConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("13.2.3");
  }

  @Override
  public void convert(JsonNode root) {
    if (root instanceof ObjectNode rootObj) {
      rootObj.remove("id");
    }
  }

}
