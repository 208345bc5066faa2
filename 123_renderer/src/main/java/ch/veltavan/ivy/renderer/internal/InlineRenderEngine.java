/*
 * Renders a content object for embedding in other output. The request must be an
 * IInlineRenderRequest, and the value is resolved for its content locale in the content management
 * of its process model version. The renderer chosen for the value's object then appends its output
 * through renderInline.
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

public class InlineRenderEngine extends ContextAwareRequestHandler implements IRenderEngine
{
  @Override
  protected void handleRequestWithinContext(IRequest request, IResponse response) throws RequestException
  {
    var renderRequest = (IInlineRenderRequest)request;
    ContentObject co = renderRequest.getContentObject();
    var cm = ContentManagement.of(renderRequest.getProcessModelVersion());
    
    // If no value resolves for the locale, a not-found RequestException naming the object's URI is
    // raised and nothing is rendered.
    ContentObjectValue cov = cm.findValue(co)
            .resolve(renderRequest.getContentLocale())
            .orElseThrow(() -> {
              return RequestExceptionBuilder.notFound(request, response)
                      .message("The content object '${cmsUri}' was not found")
                      .messageContentPath("ContentObject/NotFound")
                      .replace("cmsUri", co.uri())
                      .build();
            });
    
    // The renderer is chosen from the value's parent object, so its type checks run against that
    // object's metadata.
    var renderer = RendererRegistry.get(cov.parent());
    var ctx = new IRenderer.Context(request, response, cov);
    renderer.renderInline(ctx);
  }

}
