package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;

/**
 * Renders a {@link IRequest}.
 * Use {@link RendererRegistry} to find a renderer for a {@link ContentObject}.
 */
public interface IRenderer
{
  /**
   * @param ctx render context
   */
  void renderInline(Context ctx) throws RequestException;

  /**
   * @param ctx render context
   */
  void renderDownload(Context ctx) throws RequestException;

  /**
   * Describes what to render
   * @param request
   * @param response
   * @param value
   */
  static record Context(IRequest request, IResponse response, ContentObjectValue value)
  {}
}
