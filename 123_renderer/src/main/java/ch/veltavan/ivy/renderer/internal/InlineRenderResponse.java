/*
 * Collects rendered text in memory and can carry a content type that overrides the inherited one.
 */
package ch.veltavan.ivy.renderer.internal;

import ch.veltavan.ivy.renderer.IInlineRenderResponse;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.Response;

public class InlineRenderResponse extends Response implements IInlineRenderResponse
{

  private final StringBuilder renderOutputBuilder = new StringBuilder();
  private final String contentType;

  public InlineRenderResponse(String contentType)
  {
    this.contentType = contentType;
  }

  @Override
  public String getRenderOutput()
  {
    return renderOutputBuilder.toString();
  }

  @Override
  public StringBuilder getRenderOutputBuilder()
  {
    return renderOutputBuilder;
  }

  @Override
  public String getContentType()
  {
    // A null content type, as the no-argument factory method creates, defers to the superclass
    // value.
    if (contentType != null)
    {
      return contentType;
    }
    return super.getContentType();
  }

  @Override
  public IResponse createChildResponse()
  {
    // A child keeps the content type but gets its own empty builder, so its output does not show
    // up in this response's output.
    return new InlineRenderResponse(contentType);
  }
}
