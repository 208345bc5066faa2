/*
 * Response that collects rendered output in an in-memory string buffer rather than a stream, with
 * an optional fixed content type.
 */
package ch.veltavan.ivy.renderer.internal;

import ch.veltavan.ivy.renderer.IInlineRenderResponse;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.Response;

public class InlineRenderResponse extends Response implements IInlineRenderResponse {

  private final StringBuilder renderOutputBuilder = new StringBuilder();
  private final String contentType;
  
  public InlineRenderResponse(String contentType) {
    this.contentType = contentType;
  }

  @Override
  public String getRenderOutput() {
    return renderOutputBuilder.toString();
  }

  @Override
  public StringBuilder getRenderOutputBuilder() {
    return renderOutputBuilder;
  }
  
  @Override
  public String getContentType() {
    // A null content type defers to the inherited one.
    if (contentType != null) {
      return contentType;
    }
    return super.getContentType();
  }
  
  @Override
  public IResponse createChildResponse() {
    // A child response gets a fresh, empty buffer but the same content type, so its output is not
    // merged into this one.
    return new InlineRenderResponse(this.contentType);
  }
}
