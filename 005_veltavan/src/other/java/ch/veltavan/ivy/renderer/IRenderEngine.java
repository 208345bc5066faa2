/*
 * Entry point for rendering content objects: each static factory call returns a new inline or
 * download engine, and an engine handles a request by writing to its response.
 */
package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.renderer.internal.DownloadRenderEngine;
import ch.veltavan.ivy.renderer.internal.InlineRenderEngine;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;

public interface IRenderEngine {

  static IRenderEngine inline() {
    return new InlineRenderEngine();
  }

  static IRenderEngine download() {
    return new DownloadRenderEngine();
  }

  void handleRequest(IRequest request, IResponse response) throws RequestException;

}
