/*
 * Shared writing helpers for the renderers. Binary content is copied to the servlet output stream,
 * and text is appended either to an inline response's builder or to the servlet writer. A MIME
 * type can be derived from a file extension. I/O failures become internal-server-error
 * RequestExceptions that carry the cause.
 */
package ch.veltavan.ivy.renderer.internal.renderer;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.renderer.IInlineRenderResponse;
import ch.veltavan.ivy.renderer.IRenderer;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;

class RendererHelper
{
  /**
   * Only HTTP responses receive bytes; for any other response this method writes nothing.
   */
  static void appendBinaryContent(IRenderer.Context ctx) throws RequestException
  {
    if (ctx.response() instanceof IHttpResponse httpResponse)
    {
      try (InputStream in = ctx.value().read().inputStream())
      {
        // A value without a stream is reported as not found before any output stream is opened.
        if (in == null)
        {
          throw RequestExceptionBuilder.notFound(ctx.request(), ctx.response())
                  .message("Content object ${cmsUri} has no value")
                  .messageContentPath("ContentObject/IsNull")
                  .replace("cmsUri", ctx.value().parent().uri())
                  .build();
        }
        
        // try-with-resources closes the servlet output stream right after the copy, so nothing
        // more can be written to this response body.
        try (ServletOutputStream out = httpResponse.getHttpServletResponse().getOutputStream())
        {
          in.transferTo(out);
        }
      }
      catch (IOException ex)
      {
        throw RequestExceptionBuilder.internalServerError(ex, ctx.request(), ctx.response()).build();
      }
    }
  }

  static void appendPlain(IRequest request, IResponse response, CharSequence plainOutput) throws RequestException
  {
    try
    {
      var out = getPlainAppendable(request, response);
      out.append(plainOutput);
    }
    catch (IOException ex)
    {
      throw RequestExceptionBuilder.internalServerError(ex, request, response).build();
    }
  }

  private static Appendable getPlainAppendable(IRequest request, IResponse response) throws RequestException, IOException
  {
    // The inline builder is checked first, so a response of both kinds collects output in memory
    // rather than in the HTTP writer.
    if (response instanceof IInlineRenderResponse inlineResponse)
    {
      return inlineResponse.getRenderOutputBuilder();
    }
    if (response instanceof IHttpResponse httpResonse)
    {
      return httpResonse.getHttpServletResponse().getWriter();
    }
    // A response of neither kind gets an internal-server-error RequestException.
    throw RequestExceptionBuilder.internalServerError(request, response)
            .message("There is no renderer response set")
            .messageContentPath("Render/NoResponse")
            .build();
  }
  
  static String getMimeType(ContentObjectValue value)
  {
    // Returns whatever the evaluator gives for the extension; unlike DownloadRenderEngine, no
    // text/plain fallback is applied.
    return MimeTypeEvaluator.ofFileExtension(value.parent().meta().fileExtension());
  }
}
