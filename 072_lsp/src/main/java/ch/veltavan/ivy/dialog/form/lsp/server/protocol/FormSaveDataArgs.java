/*
 * Arguments of a save request: the edited form as raw JSON, plus the form context and direct-save
 * flag kept by the base class.
 */
package ch.veltavan.ivy.dialog.form.lsp.server.protocol;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.lsp.common.protocol.SaveDataArgs;
import ch.veltavan.ivy.lsp.websocket.json.JacksonAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.annotations.JsonAdapter;

import io.github.axonivy.json.schema.annotations.CustomType;

public class FormSaveDataArgs extends SaveDataArgs<FormContext>
{
  /**
   * Serialized through the Jackson adapter when Gson is used, and declared as a Form in the
   * generated schema.
   */
  @CustomType(value = Form.class)
  @JsonAdapter(JacksonAdapter.class)
  private final JsonNode data;

  public FormSaveDataArgs(FormContext context, JsonNode data)
  {
    // Defaults to not saving directly.
    this(context, data, false);
  }

  public FormSaveDataArgs(FormContext context, JsonNode data, boolean directSave)
  {
    super(context, directSave);
    this.data = data;
  }

  public JsonNode getData()
  {
    return data;
  }
}
