package ch.veltavan.ivy.designer.engine.ui.lsp;

import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.lsp.common.action.LspActionHandler;
import ch.veltavan.ivy.request.EngineUriResolver;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens http(s) URLs sent as "openUrl" LSP actions, either in the designer's engine browser or
 * externally.
 */
public class OpenUrlActionHandler implements LspActionHandler
{
  private static final String ID = "openUrl";

  @Override
  public String kindId()
  {
    return ID;
  }

  @Override
  public boolean canHandle(String endpoint)
  {
    // Accepts every endpoint; filtering happens on the payload in execute.
    return true;
  }

  @Override
  public void execute(ActionContext action)
  {
    var url = action.payload();
    // Blank and non-http(s) payloads are ignored without feedback. This also keeps null away from
    // isHttpOrHttps.
    if (StringUtils.isBlank(url) || !isHttpOrHttps(url))
    {
      return;
    }
    try
    {
      // This is a plain string-prefix test. Only URLs under the engine's external base URI use the
      // internal browser.
      if (!url.startsWith(EngineUriResolver.instance().external().toASCIIString()))
      {
        EngineUIPlugin.openExternalUrl(url);
      }
      else
      {
        EngineUIPlugin.openUrl(url);
      }
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Could not open url " + url, ex);
    }
  }

  /**
   * Allows only http and https links to avoid file links or other protocols
   * do escalate code
   *
   * @param url
   * @return true if this url is http or https (no matter the case)
   */
  public static boolean isHttpOrHttps(String url)
  {
    // Rejects a null url with an exception. "HTTP:" matches, and no "//" is required.
    var lowerCase = url.toLowerCase();
    if (!lowerCase.startsWith("http:") && !lowerCase.startsWith("https:"))
    {
      return false;
    }
    return true;
  }
}
