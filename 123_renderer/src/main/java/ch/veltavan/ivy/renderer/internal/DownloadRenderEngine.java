/*
 * Serves a content object as a download. It finds the content management system, turns the request
 * path into a content object URI, resolves the value for the request's content locale and hands it
 * to the renderer that RendererRegistry picks. For HTTP responses, the content type and
 * Last-Modified header are set before the renderer writes the body.
 */
package ch.veltavan.ivy.renderer.internal;

import ch.veltavan.ivy.cm.CMConstants;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.renderer.IRenderEngine;
import ch.veltavan.ivy.renderer.IRenderer;
import ch.veltavan.ivy.renderer.internal.renderer.RendererRegistry;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.impl.ContextAwareRequestHandler;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class DownloadRenderEngine extends ContextAwareRequestHandler implements IRenderEngine
{
  @Override
  protected void handleRequestWithinContext(IRequest request, IResponse response) throws RequestException
  {
    // The CMS bound to the current context is preferred; a process model version request supplies
    // one only when the context has none.
    ContentManagementSystem cms = ContentManagementManager.current();
    // a request of a process model version pushes no project: the CMS is that of the version's project
    if (cms == null && request instanceof IProcessModelVersionRequest pmvRequest)
    {
      cms = ContentManagementManager.instance().cms(pmvRequest.getProcessModelVersion());
    }
    // Without any CMS the method returns quietly: nothing is written and no exception is raised.
    if (cms == null)
    {
      return;
    }
    
    String coUri = parseContentObjectUri(request);
    var cm = ContentManagement.of(cms);
    ContentObject co = cm.findObject(coUri).orElse(null);
    if (co == null)
    {
      throw RequestExceptionBuilder.notFound(request, response)
              .message("The content object '${cmsUri}' was not found")
              .messageContentPath("ContentObject/NotFound")
              .replace("cmsUri", coUri)
              .build();
    }

    // The request is cast to read its content locale, and the value resolved for that locale is
    // the one served; a missing object or value ends in a not-found RequestException.
    ContentObjectValue cov = cm.findValue(co)
            .resolve(((IProcessModelVersionRequest)request).getContentLocale())
            .orElse(null);
    if (cov == null)
    {
      throw RequestExceptionBuilder.notFound(request, response)
              .message("Not content object value resolved for '${cmsUri}'.")
              .messageContentPath("ContentObject/NotResolved")
              .replace("cmsUri", coUri)
              .build();
    }
    var renderer = RendererRegistry.get(cov.parent());
    
    // Headers are set before renderDownload runs, because a servlet writer takes its encoding from
    // the content type and headers cannot change once the body is committed.
    if (response instanceof IHttpResponse)
    {
      HttpServletResponse httpResponse = ((IHttpResponse)response).getHttpServletResponse();
      var mimeType = mimeType(cov.parent());
      // A character-based type such as text/plain gets ";charset=" followed by the name of
      // CMConstants.CHARSET; binary types are left unchanged.
      if (MimeTypeEvaluator.isCharacterBasedMimeType(mimeType))
      {
        mimeType += ";charset=" + CMConstants.CHARSET.name();
      }
      httpResponse.setContentType(mimeType);
      httpResponse.setDateHeader("Last-Modified", CmUtil.timestamp(cov).toEpochMilli());
    }
    var ctx = new IRenderer.Context(request, response, cov);
    renderer.renderDownload(ctx);
  }
  
  /**
   * Example: "Images/logo.png" gets a leading slash, and its last segment "logo.png" contains a
   * dot, so the result is "/Images/logo"; "/a.b/c" stays unchanged because only the last segment
   * is checked, and "x.tar.gz" loses only ".gz".
   */
  private String parseContentObjectUri(IRequest request)
  {
    var uri = Strings.CS.prependIfMissing(request.getRequestPath(), "/");
    var name = StringUtils.substringAfterLast(uri, "/");
    // strip a file extension from the last path segment
    if (Strings.CS.contains(name, "."))
    {
      uri = StringUtils.substringBeforeLast(uri, ".");
    }
    return uri;
  }
  
  private String mimeType(ContentObject co)
  {
    var mimeType = MimeTypeEvaluator.ofFileExtension(co.meta().fileExtension());
    // Extensions the evaluator cannot map, giving null or an empty string, fall back to
    // text/plain.
    if (StringUtils.isEmpty(mimeType))
    {
      return "text/plain";
    }
    return mimeType;
  }
}
