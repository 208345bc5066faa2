/*
 * Reply for an element's inscription: its context, a readonly flag, the element type, default
 * values and current data. The constructor turns the type and defaults into Jackson trees, which
 * Gson writes through JacksonAdapter, and also keeps the defaults map for Java callers.
 */
package ch.veltavan.ivy.inscription.lsp.server.protocol;

import ch.veltavan.ivy.inscription.lsp.element.InscriptionType;
import ch.veltavan.ivy.lsp.websocket.json.JacksonAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.google.gson.annotations.JsonAdapter;

import java.util.Map;

public class InscriptionData {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * Fallback for an unknown element: unknown type, no defaults, readonly, and an empty JSON object
   * as data.
   */
  public static final InscriptionData UNDEFINED = new InscriptionData(//
          InscriptionElementContext.UNDEFINED, //
          InscriptionType.UNKNOWN, //
          Map.of(), // default data
          true, //readonly
          JsonNodeFactory.instance.objectNode() // data
  );

  private final InscriptionElementContext context;
  private final boolean readonly;

  @JsonAdapter(JacksonAdapter.class)
  private final JsonNode type;
  /**
   * Transient, so Gson leaves it out of the JSON; getDefaults returns this map as given, not the
   * converted defaults tree.
   */
  private transient Map<String, Object> defaultsMap;
  @JsonAdapter(JacksonAdapter.class)
  private final JsonNode defaults;
  @JsonAdapter(JacksonAdapter.class)
  private final JsonNode data;

  public InscriptionData(InscriptionElementContext context, InscriptionType type, Map<String, Object> defaults, boolean readonly, JsonNode data) {
    this.context = context;
    this.type = MAPPER.convertValue(type, JsonNode.class);
    this.defaults = MAPPER.convertValue(defaults, JsonNode.class);
    defaultsMap = defaults;
    this.readonly = readonly;
    this.data = data;
  }

  public JsonNode getType() {
    return type;
  }

  public Map<String, Object> getDefaults() {
    return defaultsMap;
  }

  public JsonNode getData() {
    return data;
  }

  public boolean getReadonly() {
    return readonly;
  }

  public InscriptionElementContext getContext() {
    return context;
  }
}
