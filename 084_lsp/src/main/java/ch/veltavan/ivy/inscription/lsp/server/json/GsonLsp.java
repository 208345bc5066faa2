/*
 * Prepares a Gson builder for LSP messages by adding enum handling and the PidTypeAdapter, so PID
 * values travel as plain strings.
 */
package ch.veltavan.ivy.inscription.lsp.server.json;

import ch.veltavan.ivy.lsp.websocket.json.EnumAdapter;
import ch.veltavan.ivy.process.model.value.PID;

import com.google.gson.GsonBuilder;

public class GsonLsp {

  public static void configureGson(GsonBuilder builder) {
    EnumAdapter.configureEnum(builder);
    builder.registerTypeAdapter(PID.class, new PidTypeAdapter());
  }
}
