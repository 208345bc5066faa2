/*
 * Writes the text of character-based content objects unchanged, the same way for download and
 * inline use.
 */
package ch.veltavan.ivy.renderer.internal.renderer;

import ch.veltavan.ivy.cm.FileContentType;
import ch.veltavan.ivy.renderer.IRenderer;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts the {@link FileContentType#CHARACTER} to plain text
 */
public class PlainRenderer implements IRenderer
{
  
  @Override
  public void renderDownload(IRenderer.Context ctx) throws RequestException
  {
    // Download reuses inline rendering, so the type check and RendererHelper.appendPlain's choice
    // of target apply to it as well.
    renderInline(ctx);
  }

  @Override
  public void renderInline(IRenderer.Context ctx) throws RequestException
  {
    // The check uses the object's file content type rather than its MIME type, so the file
    // extension plays no part here.
    if (ctx.value().parent().meta().fileContentType() == FileContentType.CHARACTER)
    {
      // A null string is written as an empty string instead of failing.
      var content = StringUtils.defaultString(ctx.value().read().string());
      RendererHelper.appendPlain(ctx.request(), ctx.response(), content);
    }
    else
    {
      throw RequestExceptionBuilder.internalServerError(ctx.request(), ctx.response())
              .message("Not a text type object: ${cmsUri}")
              .messageContentPath("Render/NoTxtObject")
              .replace("cmsUri", ctx.value().parent().uri())
              .build();
    }
  }
}
