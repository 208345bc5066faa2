/*
 * Initialize reply telling the client whether the translation service is enabled.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

public record CmsInitializeResult(Capabilities capabilities)
{
  public static record Capabilities(boolean translationServiceEnabled)
  {
  }
}
