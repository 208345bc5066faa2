/*
 * Turns a redirect issued while a ULC request is served into either an embedded-browser rich
 * dialog or a document shown in an external browser. sendRedirect acts only when the originating
 * request is an IHttpRequest. It reads an HtmlClientConfiguration from the current rich dialog
 * process request and uses it to pick a path. Both paths resolve the redirect against the server
 * URI of the request. The external path adds the HTTP session id and queues a show-document
 * operation. The embedded path opens the EmbeddedBrowser dialog asynchronously, with a
 * start-parameter tuple and this response.
 */
package ch.veltavan.ivy.richdialog.exec.internal.request;

import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestUriFactory;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.request.impl.HttpResponse;
import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;
import ch.veltavan.ivy.richdialog.exec.HtmlClientConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.internal.OpenRdAgent;
import ch.veltavan.ivy.richdialog.exec.internal.application.commands.ShowDocumentOperation;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;
import ch.veltavan.ivy.richdialog.exec.request.IUlcRequest;
import ch.veltavan.ivy.richdialog.exec.request.IUlcResponse;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.IApplication;

import java.io.IOException;
import java.net.URI;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.URIUtils;

/**
 * ULC implementation of the Ulc response
 */
@SuppressWarnings("restriction")
public class HttpUlcResponse extends HttpResponse implements IUlcResponse
{
  /** HTTP request related to this response object */
  private final IUlcRequest fRequest;

  /**
   * Field names and types must stay in the same order as the values array in createProcessData and
   * the parameters of the start method named in createRdOpenParams: the URI first, then the
   * component factory.
   */
  private static MetaType.MetaTypeTuple EMBEDDED_BROWSER_START_PARAMS_TUPLE_TYPE =
          MetaType.tupleOf(
                  new MetaType[] {
                          MetaType.valueOfType(URI.class),
                          MetaType.valueOfType(HtmlClientConfiguration.IEmbeddedBrowserComponentFactory.class) },
                  new String[] {
                          "uri",
                          "embeddedBrowserComponentFactory" },
                  new String[] { "", "" });

  /**
   * Constructor
   * 
   * @param httpResponse servlet API response object
   * @param request originator request
   */
  public HttpUlcResponse(IUlcRequest request, HttpServletResponse httpResponse)
  {
    super(httpResponse);
    fRequest = request;
  }

  /** {@inheritDoc} */
  @Override
  public void sendRedirect(String redirectUri) throws IOException
  {
    // For any other request type the redirect is dropped without error. This guard is also what
    // makes the IHttpRequest cast in createUri hold.
    if (fRequest instanceof IHttpRequest)
    {
      HtmlClientConfiguration htmlClientConfig = null;

      // With no current process request the configuration stays null and the external browser path
      // is taken.
      IRichDialogProcessRequest processRequest = RichDialogMetaData.getRichDialogProcessRequest();
      if (processRequest != null)
      {
        htmlClientConfig = (HtmlClientConfiguration)processRequest.getParameter("ch.veltavan.ivy.richdialog.HtmlClientConfig");
      }
      // Any configured client other than ExternalBrowser goes embedded. This branch needs a
      // non-null configuration, which needs a non-null processRequest, so createRdOpenParams can
      // dereference it.
      if (htmlClientConfig != null && htmlClientConfig.getHtmlClientToUse() != HtmlClientConfiguration.HtmlClient.ExternalBrowser)
      {
        sendRedirectToEmbeddedBrowser(processRequest, redirectUri, htmlClientConfig);
      }
      else
      {
        sendRedirectToExternalBrowser(redirectUri);
      }
    }
  }

  private void sendRedirectToExternalBrowser(String redirectUri) throws IOException
  {
    // Create a server side URI
    URI uri = createUriWithSessionId(redirectUri);
    // If the current application is not an IRichApplication, nothing is shown and no error is
    // raised. Otherwise invokeLater queues the operation.
    IApplication app = ApplicationContext.getApplication();
    if (app instanceof IRichApplication)
    {
      ((IRichApplication) app).invokeLater(new ShowDocumentOperation(uri.toString()));
    }
  }

  private void sendRedirectToEmbeddedBrowser(IRichDialogProcessRequest processRequest,
          String redirectUri, HtmlClientConfiguration htmlClientConfig) throws IOException
  {
    // Create a server side URI
    URI uri = createUri(redirectUri);

    // The process request, URI and factory all go into the dialog's start call.
    OpenRdAgent.OpenRdParams params = createRdOpenParams(processRequest, uri, htmlClientConfig);
    try
    {
      // Wrapping RichDialogException in IOException keeps the IOException-only signature of
      // sendRedirect.
      new OpenRdAgent(params).openRichDialog();
    }
    catch (RichDialogException ex)
    {
      throw new IOException(ex);
    }
  }

  private OpenRdAgent.OpenRdParams createRdOpenParams(IRichDialogProcessRequest processRequest, URI uri,
          HtmlClientConfiguration htmlClientConfig)
  {
    OpenRdAgent.OpenRdParams params = new OpenRdAgent.OpenRdParams();
    // Asynchronous opening lets the redirect call return before the dialog runs, matching
    // FROM_RD_PROCESS_ASYNC below.
    params.openAsynchronously = true;
    params.richDialogId = "ch.veltavan.ivy.richdialog.rdpanels.basic.EmbeddedBrowser";
    // This signature must match EMBEDDED_BROWSER_START_PARAMS_TUPLE_TYPE, which carries the
    // arguments.
    params.startMethod = "start(java.net.URI, ch.veltavan.ivy.richdialog.exec.HtmlClientConfiguration.IEmbeddedBrowserComponentFactory)";
    params.panelInitValues = new Properties();
    params.openingMethod = OpenRdAgent.OpeningMethod.FROM_RD_PROCESS_ASYNC;
    params.richDialogUserContext = RichDialogUserContextConfiguration.createDefaultRdCallConfiguration();
    params.processData = createProcessData(uri, htmlClientConfig.getEmbeddedBrowserComponentFactory());
    params.request = processRequest;
    // The dialog receives this response object as its response.
    params.response = this;
    params.processIdentifier = "";
    params.elementPid = "";
    // The panel title comes from the name of the task behind the process request.
    params.panelDisplayName = processRequest.getTask().getName();
    return params;
  }

  private IIvyDataObject createProcessData(URI uri, HtmlClientConfiguration.IEmbeddedBrowserComponentFactory embeddedBrowserComponentFactory)
  {
    Tuple paramTuple = Tuple.createReadOnly(EMBEDDED_BROWSER_START_PARAMS_TUPLE_TYPE, new Object[] { uri,
            embeddedBrowserComponentFactory });

    // Slot order is positional: index 0 is null and index 1 holds the start argument tuple.
    List<Object> processData = List.create();
    // on init class
    processData.add(null);
    // on param 0
    processData.add(paramTuple);
    return processData;
  }

  /**
   * Creates/assigns a server side URI
   */
  private URI createUriWithSessionId(String redirectUri) throws IOException
  {
    try
    {
      URI uri;
      uri = createUri(redirectUri);
      String query = StringUtils.isBlank(uri.getQuery()) ? "" : uri.getQuery() + "&";
      query += ReservedRequestParameter.SESSION_ID.getParameter() + "=" +
              fRequest.getSession().getHttpSessionIdentifier();
      // The session id is carried twice: as a path parameter (/app/p;P=abc) and in the query.
      // Scheme, user info, host, port and fragment are copied unchanged.
      return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath()
              + ";" + ReservedRequestParameter.SESSION_ID.getParameter() + "=" +
              fRequest.getSession().getHttpSessionIdentifier(), query, uri.getFragment());
    }
    catch (Exception ex)
    {
      // Any failure, including a URISyntaxException from the constructor, surfaces as IOException.
      throw new IOException(ex);
    }
   }

  private URI createUri(String redirectUri)
  {
    // A relative redirect is resolved against the server URI built from the request, while an
    // absolute redirect URI is kept as it is.
    return URIUtils.resolve(RequestUriFactory.createServerUri((IHttpRequest) fRequest), redirectUri);
  }

  /**
   * @see IResponse#createChildResponse()
   */
  @Override
  public IResponse createChildResponse()
  {
    // The child shares this response's request and servlet response.
    return new HttpUlcResponse(fRequest, getHttpServletResponse());
  }
}
