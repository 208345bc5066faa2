/*
 * Renders page content objects either inline, as a reference in the current response, or as a
 * download that redirects the client to the page's own request URI. Inline output depends on the
 * response MIME type: RTF gets the plain content object URI, and HTML gets an anchor tag linking
 * to the page. Any other MIME type, or a content type that is not downloadable, fails with an
 * internal server error. Persistence failures while reading the object also become internal server
 * errors.
 */
package ch.veltavan.ivy.renderer.internal.renderer;

import ch.veltavan.ivy.cm.CoMimeType;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.renderer.internal.AbstractRenderer;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestUriFactory;
import ch.veltavan.text.html.HtmlTag;
import ch.veltavan.util.NestedProperties;

/**
 * Renders Pages.
 */
public class PageRenderer extends AbstractRenderer
{
  @Override
  protected void renderInline( IRequest request, IResponse response, IContentObjectValue value ) throws RequestException
  {
    try
    {
      // Non-downloadable content types are refused before the MIME type is looked at.
      if (value.getContentObjectType().isDownloadable())
      {
        if (getMimeType(response).isRtf())
        {
          renderInlineRtf(request, response, value);
        }
        else
        if (getMimeType(response) == CoMimeType.TextHtml)
        {
          renderInlineHtml(request, response, value);
        }
        else
        {
          // The {0} placeholder in the message receives the response MIME type.
          throw RequestException.internalServerError().withRequest(request).withResponse(response).withMessage("Cannot render downloadable CMS content to mime type ''{0}''").withArgument(getMimeType(response)).build();
        }
      }
      else
      {
        throw RequestException.internalServerError().withRequest(request).withResponse(response).withMessage("Not downloadable: {0}").withArgument(value.getContentObject().getUri()).build();
      }
    }
    catch( PersistencyException ex)
    {
      throw RequestException.internalServerError( ex, request, response).build();
    }
  }

  private void renderInlineHtml(IRequest request, IResponse response, IContentObjectValue value) throws RequestException
  {
    try
    {
      // The href is the page request URI built from the request and the value; the link text is
      // the content object's name.
      StringBuilder src = new StringBuilder(250);
      src.append(RequestUriFactory.createPageRequestUri(request, value));
      NestedProperties linkProperties = new NestedProperties();
      linkProperties.setProperty("href", src.toString());
      HtmlTag linkTag = new HtmlTag("a", linkProperties, false);
      linkTag.setValue(value.getContentObject().getName());
      linkTag.setClose(true);
      append(request, response, linkTag.toString());
    } catch (PersistencyException ex) {
      throw RequestException.internalServerError(ex, request, response).build();
    }
  }
  
  private void renderInlineRtf(IRequest request, IResponse response, IContentObjectValue value) throws RequestException
  {
    try
    {
       // RTF output gets the bare URI through appendPlain rather than as markup; any exception
       // here, not only a persistence error, becomes an internal server error.
       String nameRef = value.getContentObject().getUri();
       appendPlain(request, response, nameRef);
    }
    catch( Exception ex)
    {
      throw RequestException.internalServerError(ex, request, response).build();
    }
  }

  @Override
  protected void renderDownload( IRequest request, IResponse response, IContentObjectValue value ) throws RequestException
  {
    // Redirecting needs the underlying servlet response, so for a non-HTTP request or response
    // this method returns without writing anything.
    if (response instanceof IHttpResponse && request instanceof IHttpRequest)
    {
      IHttpResponse httpResponse = (IHttpResponse) response;
      IHttpRequest httpRequest = (IHttpRequest) request;
      try
      {
        // The page URI is converted to its ASCII string form before it is passed to sendRedirect.
        httpResponse.getHttpServletResponse().sendRedirect(RequestUriFactory.createPageRequestUri(httpRequest, value).toASCIIString());
      }
      catch( Exception ex)
      {
        throw RequestException.internalServerError(ex, request, response).build();
      }
    }
  }
}
