/*
 * Serves JSF library resources from the content management system. URLs come from the file backing
 * the content object value for the current request's content locale; content is produced by
 * running the download render engine against an in-memory response and returning the captured
 * bytes.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.impl.ContentObjectValueNavigationUtil;
import ch.veltavan.ivy.renderer.IRendererManager;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.impl.ApplicationRequest;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.restricted.DummyResponse;
import ch.veltavan.util.IvyRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URL;
import java.util.Locale;

import javax.servlet.ServletOutputStream;

import org.apache.catalina.ssi.ByteArrayServletOutputStream;
import org.eclipse.core.resources.IFile;

public class CmsResourceLoader implements ILibraryResourceLoader
{
  private IContentManagementSystem contentManagementSystem;
  private IRendererManager rendererManager;

  public CmsResourceLoader(IContentManagementSystem contentManagementSystem, IRendererManager rendererManager)
  {
    this.contentManagementSystem = contentManagementSystem;
    this.rendererManager = rendererManager;
  }

  @Override
  public URL getResourceURL(String resourceName)
  {
    try
    {
      // Content objects are looked up by absolute path, so a missing leading slash is added first.
      String cmsPath = toCmsPath(resourceName);

      IContentObject co = contentManagementSystem.findContentObject(cmsPath);
      if (co == null)
      {
        return null;
      }

      // Null when the current request is not an ApplicationRequest; that null locale is passed on
      // to getValue as is.
      Locale locale = getRequestLocale();
      IContentObjectValue cov = co.getValue(null, locale);
      IFile covFile = ContentObjectValueNavigationUtil.getContentObjectValueFile(cov);
      // Each missing step (content object, value file, location) yields null, meaning the resource
      // is not found, instead of an error.
      if (covFile == null)
      {
        return null;
      }
      URI locationURI = covFile.getLocationURI();
      if (locationURI == null)
      {
        return null;
      }
      return locationURI.toURL();
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  private Locale getRequestLocale()
  {
    Locale locale = null;
    if(Request.current() instanceof ApplicationRequest)
    {
      ApplicationRequest currentRequest = (ApplicationRequest)Request.current();
      locale = currentRequest.getContentLocale();
    }
    return locale;
  }

  /**
   * Example: "images/logo.png" becomes "/images/logo.png"; a name already starting with "/" and
   * null are returned unchanged.
   */
  public static String toCmsPath(String resourceName)
  {
    if (resourceName != null && !resourceName.startsWith("/"))
    {
      resourceName = "/" + resourceName;
    }
    return resourceName;
  }

  @Override
  public InputStream getResourceInputStream(String resourceName)
  {
    // Relies on the current request being a JsfResourceRequest, as pushed by
    // IvyFacesResourceFilter; otherwise the cast throws.
    JsfResourceRequest request = (JsfResourceRequest)Request.current();
    IRequest contentRequest = RequestFactory.createHttpContentRequest(request.getHttpServletRequest(), request.getProcessModelVersion(), resourceName, request.getParameters(), request.getSession());

    // The rendered content is collected here in memory rather than written to the real HTTP
    // response.
    CmsHttpServletResponse virtualHttpResponse = new CmsHttpServletResponse();
    IResponse contentResponse = ResponseFactory.createRootHttpResponse(virtualHttpResponse);
    try
    {
      rendererManager.getDownloadRenderEngine().handleRequest(contentRequest, contentResponse);
      return virtualHttpResponse.getInputStream();
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * Response that captures everything written to it, through either the output stream or the
   * writer, in a byte buffer.
   */
  private static class CmsHttpServletResponse extends DummyResponse
  {
    private ByteArrayServletOutputStream responseContent = new ByteArrayServletOutputStream();
    private PrintWriter printWriter;

    public ServletOutputStream getOutputStream()
    {
      return responseContent;
    }

    public PrintWriter getWriter()
    {
      if (printWriter == null)
      {
        // The writer wraps the same buffer, so text and bytes end up together.
        printWriter = new PrintWriter(getOutputStream());
      }
      return printWriter;
    }

    InputStream getInputStream()
    {
      // Flushing first makes text still buffered in the writer part of the bytes returned; the
      // writer is closed, so nothing more should be written afterwards.
      if (printWriter != null)
      {
        printWriter.flush();
        printWriter.close();
      }
      return new ByteArrayInputStream(responseContent.toByteArray());
    }
  }
}
