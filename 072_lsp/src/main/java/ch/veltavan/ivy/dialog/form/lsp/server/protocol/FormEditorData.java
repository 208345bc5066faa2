package ch.veltavan.ivy.dialog.form.lsp.server.protocol;

import ch.veltavan.ivy.lsp.common.protocol.FileData;
import ch.veltavan.ivy.lsp.websocket.json.JacksonAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.google.gson.annotations.JsonAdapter;

import java.util.Map;

/**
 * What the form editor gets for a form: its JSON, defaults, the read-only flag, the preview URL and
 * the namespace of the user dialog.
 */
public class FormEditorData extends FileData<FormContext>
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * Returned when no form resolves for the requested file: read-only and empty.
   */
  public static final FormEditorData UNDEFINED = new FormEditorData(FormContext.UNDEFINED, Map.of(), true,
          JsonNodeFactory.instance.objectNode(), "", "");

  @JsonAdapter(JacksonAdapter.class)
  private final JsonNode defaults;
  private final boolean readonly;
  @JsonAdapter(JacksonAdapter.class)
  private final JsonNode data;
  private final String previewUrl;
  private final String namespace;

  public FormEditorData(FormContext context, Map<String, Object> defaults, boolean readonly, JsonNode data,
          String previewUrl, String namespace)
  {
    super(context);
    this.defaults = MAPPER.convertValue(defaults, JsonNode.class);
    this.readonly = readonly;
    this.data = data;
    this.previewUrl = previewUrl;
    this.namespace = namespace;
  }

  public JsonNode getDefaults()
  {
    return defaults;
  }

  public boolean getReadonly()
  {
    return readonly;
  }

  public JsonNode getData()
  {
    return data;
  }

  public String getPreviewUrl()
  {
    return previewUrl;
  }

  public String getNamespace()
  {
    return namespace;
  }
}
