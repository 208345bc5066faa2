/*
 * Holds a composite's form content as a Jackson JsonNode. Gson serializes the field through
 * JacksonAdapter, and the schema annotation declares its type as Form.
 */
package ch.veltavan.ivy.dialog.form.lsp.meta.composite;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.lsp.websocket.json.JacksonAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.annotations.JsonAdapter;

import io.github.axonivy.json.schema.annotations.CustomType;

public class CompositeData {

  @CustomType(Form.class)
  @JsonAdapter(JacksonAdapter.class)
  private final JsonNode data;
  
  public CompositeData(JsonNode data) {
    this.data = data;
  }
  
  public JsonNode getData() {
    return data;
  }
}
