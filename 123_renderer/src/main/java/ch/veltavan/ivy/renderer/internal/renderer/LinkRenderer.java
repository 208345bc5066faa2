package ch.veltavan.ivy.renderer.internal.renderer;

import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.renderer.IRenderer;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.RequestException;

import java.net.URI;

/**
 * Renders the {@link WebLink} within {@link ContentObjectValue}.
 * In inline mode a HTML &lt;a&gt; is rendered, in other modes
 * the target will be streamed.
 */
public class LinkRenderer implements IRenderer
{
  @Override
  public void renderDownload(IRenderer.Context ctx) throws RequestException
  {
    // Text types are written through the character path; everything else is copied as raw bytes.
    if(HttpUtil.isTextBasedFileType(ctx.response().getContentType(), ctx.request().getRequestPath()))
    {
      RendererHelper.appendPlain(ctx.request(), ctx.response(), ctx.value().read().string());
    }
    else 
    {
      RendererHelper.appendBinaryContent(ctx);
    }
  }

  @Override
  public void renderInline(IRenderer.Context ctx) throws RequestException
  {
    // The link is made absolute, and the object's name becomes the anchor text.
    URI link = ContentManagementManager.link(ctx.value()).toAbsoluteUri();
    var name = ctx.value().parent().name();
    var html = "<a href=\"" + link + "\">" + name + "</a>";
    RendererHelper.appendPlain(ctx.request(), ctx.response(), html);
  }

}
