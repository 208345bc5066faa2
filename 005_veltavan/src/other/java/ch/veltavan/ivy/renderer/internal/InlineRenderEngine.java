/*
 * Renders a content object embedded in another response. The request must be an inline render
 * request. Its object is resolved in its own project's content for the request locale and passed
 * to the renderer registered for that object.
 */
package ch.veltavan.ivy.renderer.internal;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.renderer.IInlineRenderRequest;
import ch.veltavan.ivy.renderer.IRenderEngine;
import ch.veltavan.ivy.renderer.IRenderer;
import ch.veltavan.ivy.renderer.internal.renderer.RendererRegistry;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.impl.ContextAwareRequestHandler;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;

public class InlineRenderEngine extends ContextAwareRequestHandler implements IRenderEngine {

  @Override
  protected void handleRequestWithinContext(IRequest request, IResponse response)
          throws RequestException {
    
    // The cast throws ClassCastException for any other request type.
    IInlineRenderRequest renderRequest = (IInlineRenderRequest)request;
    
    ContentObject co = renderRequest.getContentObject();
    
    ContentManagement cm = ContentManagement.of(renderRequest.project());
    // A value missing for the locale becomes a not-found request exception naming the object's
    // URI; unlike the download engine, no response headers are set.
    ContentObjectValue cov = cm.findValue(co)
            .resolve(renderRequest.getContentLocale())
            .orElseThrow(() -> RequestExceptionBuilder.notFound(request, response)
            .message("The content object '${cmsUri}' was not found")
            .messageContentPath("ContentObject/NotFound")
            .replace("cmsUri", co.uri())
            .build());
    
    IRenderer renderer = RendererRegistry.get(cov.parent());
    
    IRenderer.Context ctx = new IRenderer.Context(request, response, cov);
    renderer.renderInline(ctx);
  }
}
