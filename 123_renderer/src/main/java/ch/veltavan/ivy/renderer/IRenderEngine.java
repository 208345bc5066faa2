package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.renderer.internal.DownloadRenderEngine;
import ch.veltavan.ivy.renderer.internal.InlineRenderEngine;
import ch.veltavan.ivy.request.IRequestHandler;

/**
 * Renders a ContentObject.
 */
public interface IRenderEngine extends IRequestHandler
{
  /**
   * @return a engine to be used for inlined object rendering
   */
  public static IRenderEngine inline()
  {
    // Each call returns a new engine instance.
    return new InlineRenderEngine();
  }

  /**
   * @return a engine that handles a download of a content object from a http get.
   */
  public static IRenderEngine download()
  {
    // Each call returns a new engine instance, which resolves the object from the request path.
    return new DownloadRenderEngine();
  }
}
