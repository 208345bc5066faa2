/*
 * Serves a content object as a download. The request path names the object, which is looked up in
 * the current content management system. It is then resolved to a value for the request's content
 * locale and written by the renderer registered for it. A missing object or an unresolved value
 * raises a not-found request exception. On HTTP responses, the content type and Last-Modified
 * header are set before rendering starts.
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
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.impl.ContextAwareRequestHandler;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class DownloadRenderEngine extends ContextAwareRequestHandler implements IRenderEngine {

  @Override
  protected void handleRequestWithinContext(IRequest request, IResponse response)
          throws RequestException {

    ContentManagementSystem cms = ContentManagementManager.current();
    // With no current content management system, the request returns silently and writes nothing.
    if (cms == null) {
      return;
    }

    String coUri = parseContentObjectUri(request);
    
    ContentManagement cm = ContentManagement.of(cms);
    ContentObject co = cm.findObject(coUri).orElse(null);
    
    if (co == null) {
      throw RequestExceptionBuilder.notFound(request, response)
            .message("The content object '${cmsUri}' was not found")
            .messageContentPath("ContentObject/NotFound")
            .replace("cmsUri", coUri)
            .build();
    }
    
    // The cast throws ClassCastException for a request that is not a ProjectRequest; a value
    // missing for the locale is reported as not found.
    ContentObjectValue cov = cm.findValue(co)
            .resolve(((ProjectRequest)request).getContentLocale())
            .orElse(null);
    
    if (cov == null) {
      throw RequestExceptionBuilder.notFound(request, response)
            .message("Not content object value resolved for '${cmsUri}'.")
            .messageContentPath("ContentObject/NotResolved")
            .replace("cmsUri", coUri)
            .build();
    }
    
    IRenderer renderer = RendererRegistry.get(cov.parent());
    
    // Headers are set before renderDownload, since a servlet response ignores content type changes
    // once committed; non-HTTP responses skip this step.
    if (response instanceof IHttpResponse) {
      HttpServletResponse httpResponse = IHttpResponse.class.cast(response).getHttpServletResponse();
      String mimeType = mimeType(cov.parent());
      // Character-based types get a charset parameter naming the CMS charset, e.g. text/plain
      // becomes text/plain;charset= followed by that name.
      if (MimeTypeEvaluator.isCharacterBasedMimeType(mimeType)) {
        mimeType += ";charset=" + CMConstants.CHARSET.name();
      }
      httpResponse.setContentType(mimeType);
      // Last-Modified takes the value's timestamp in epoch milliseconds.
      httpResponse.setDateHeader("Last-Modified", CmUtil.timestamp(cov).toEpochMilli());
    }
    
    IRenderer.Context ctx = new IRenderer.Context(request, response, cov);
    renderer.renderDownload(ctx);
  }

  private String parseContentObjectUri(IRequest request) {
    
    // Adds a leading slash so the last-segment split also works on bare names, e.g.
    // 'docs/report.pdf' becomes '/docs/report.pdf', giving the name 'report.pdf'.
    final String uri = Strings.CS.prependIfMissing(request.getRequestPath(), "/");
    final String name = StringUtils.substringAfterLast(uri, "/");
    
    // strip the file extension from the last path segment
    if (Strings.CS.contains(name, ".")) {
      // Cuts at the last dot of the whole URI, which lies in the final segment because the name
      // holds one: '/docs/report.pdf' becomes '/docs/report', while '/a.b/c' keeps its dot since
      // 'c' has none.
      return StringUtils.substringBeforeLast(uri, ".");
    }
    return uri;
  }
  
  private String mimeType(ContentObject co) {
    String mimeType = MimeTypeEvaluator.ofFileExtension(co.meta().fileExtension());
    // An unknown or missing extension falls back to text/plain.
    if (StringUtils.isEmpty(mimeType)) {
      return "text/plain";
    }
    return mimeType;
  }
}
