package ch.veltavan.ivy.web.ide.lsp.server.websocket;

import ch.veltavan.ivy.lsp.websocket.json.EnumAdapter;

import com.google.gson.GsonBuilder;

/**
 * Configures the Gson instance used by the web IDE LSP websocket connection.
 */
public class GsonLsp
{
  /**
   * Registers the enum adapter on the Gson builder that the LSP launcher passes in.
   */
  public static void configureGson(GsonBuilder builder)
  {
    EnumAdapter.configureEnum(builder);
  }
}
