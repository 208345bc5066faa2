/*
 * Request parameters for saving an element's inscription: the element context plus the new data as
 * a Jackson tree, which Gson reads and writes through JacksonAdapter.
 */
package ch.veltavan.ivy.inscription.lsp.server.protocol;

import ch.veltavan.ivy.lsp.websocket.json.JacksonAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.annotations.JsonAdapter;

public class InscriptionSaveDataArgs {

  private final InscriptionElementContext context;
  @JsonAdapter(JacksonAdapter.class)
  private final JsonNode data;

  public InscriptionSaveDataArgs(InscriptionElementContext context, JsonNode data) {
    this.context = context;
    this.data = data;
  }

  public InscriptionElementContext getContext() {
    return context;
  }

  public JsonNode getData() {
    return data;
  }
}
