package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.renderer.internal.InlineRenderResponse;

/**
 * Factory to create responses instances to be used as a response, which
 * is transported through all request handling steps i.e. with all sub-requests
 * you request from a authentication, security, or process request handling.
 * So you can conveniently collect you HTML generated within your generating
 * functions. This gives you a full control of the HTML being produces.
 */
public class RenderResponseFactory
{
  /**
   * Creates a inline render response
   * 
   * @return never <code>null<code>
   */
  public static IInlineRenderResponse createInlineRenderResponse()
  {
    // A null content type makes getContentType fall back to the inherited response value.
    return new InlineRenderResponse(null);
  }
  
  /**
   * Creates a inline render response for contentType.
   * <p>
   * The plain java.lang.String will be returned from
   * {@link IInlineRenderResponse#getRenderOutput()}
   *
   * @return never <code>null<code>
   */
  public static IInlineRenderResponse createInlineRenderResponse(String contentType)
  {
    // Child responses created from this one keep the same content type.
    return new InlineRenderResponse(contentType);
  }
}
