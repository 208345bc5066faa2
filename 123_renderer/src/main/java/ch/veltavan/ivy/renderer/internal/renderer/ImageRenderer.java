/*
 * Renders image content objects. Both modes require that the MIME type derived from the object's
 * file extension starts with "image/". Downloads stream the raw bytes, while inline rendering
 * writes an HTML img tag pointing at the content's web link instead of embedding the data. Any
 * other type raises an internal-server-error RequestException.
 */
package ch.veltavan.ivy.renderer.internal.renderer;

import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.renderer.IRenderer;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;

public class ImageRenderer implements IRenderer
{
  @Override
  public void renderDownload(IRenderer.Context ctx) throws RequestException
  {
    var mimeType = RendererHelper.getMimeType(ctx.value());
    if (mimeType.startsWith("image/"))
    {
      // A response that is not an HTTP response gets nothing written here.
      RendererHelper.appendBinaryContent(ctx);
    }
    else
    {
      throw RequestExceptionBuilder.internalServerError(ctx.request(), ctx.response())
              .message("Cannot renderer image to mime type ${mimeType}")
              .messageContentPath("Render/NoMimeObject")
              .replace("mimeType", mimeType)
              .build();
    }
  }

  @Override
  public void renderInline(IRenderer.Context ctx) throws RequestException
  {
    var mimeType = RendererHelper.getMimeType(ctx.value());
    if (mimeType.startsWith("image/"))
    {
      renderInlineHtml(ctx);
    }
    else
    {
      throw RequestExceptionBuilder.internalServerError(ctx.request(), ctx.response())
              .message("Not an image: ${cmsUri}")
              .messageContentPath("Render/NoImageObject")
              .replace("cmsUri", ctx.value().parent().uri())
              .build();
    }
  }

  private void renderInlineHtml(IRenderer.Context ctx) throws RequestException
  {
    // The link comes from ContentManagementManager for this value, so the browser fetches the
    // image in a separate request.
    WebLink link = ContentManagementManager.link(ctx.value());
    var uri = link.toString();
    var html = "<img src=\"" + uri + "\" />";
    RendererHelper.appendPlain(ctx.request(), ctx.response(), html);
  }
}
