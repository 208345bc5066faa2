/*
 * Marks each request as ULC and refuses the client configuration file with 404. It then resolves
 * application, process model version and session on the IvyRequest, in that order, before wrapping
 * the request as a ULC request and response for that version's adapter.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.richdialog.exec.request.IUlcRequest;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogRequestFactory;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogResponseFactory;
import ch.veltavan.ivy.service.ServiceException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet which passes ULC rich dialog requests to the ULC servlet container
 * adapter of the requested process model version.
 */
@SuppressWarnings("serial")
public class IvyRichDialogServlet extends AbstractServlet
{
  private static final long serialVersionUID = 442296740666962382L;

  @Override
  protected void doRespondAsSystem(IvyRequest ivyRequest, HttpServletResponse response)
          throws IOException, ServletException, RequestException, ServiceException, PersistencyException
  {
    ivyRequest.setRequestKind(RequestKind.ULC);
    processUlcRequest(ivyRequest, response);
  }

  private void processUlcRequest(IvyRequest ivyRequest, HttpServletResponse httpResponse)
          throws RequestException, PersistencyException, ServiceException, IOException
  {
    // Checked before any path analysis, so this file is refused for every application and version
    // without a session being touched.
    if (ivyRequest.getUnparsedRequestPath().endsWith("clientconfig.properties"))
    {
      // the client configuration is not served
      httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    // These three calls fill in state on ivyRequest that the lines below read. The process model
    // version is passed into the ULC request and also selects the adapter, and the session set
    // here is passed into the request.
    analyzePathForApplication(ivyRequest);
    analyzePathForProcessModelVersion(ivyRequest);
    setSession(ivyRequest);
    IUlcRequest request =
            RichDialogRequestFactory.createHttpUlcRequest(ivyRequest.getHttpRequest(),
                    ivyRequest.getProcessModelVersion(), ivyRequest.getUnparsedRequestPath(),
                    ivyRequest.getParameters(), ivyRequest.getSession(), getMacroExpander());
    IResponse response = RichDialogResponseFactory.createRichDialogResponse(request, httpResponse);

    // The adapter found for the resolved process model version handles the request, writing its
    // output through the response created from httpResponse.
    getServer().getUlcServletContainerAdapterManager()
            .getUlcServletContainerAdapter(ivyRequest.getProcessModelVersion())
            .handleRequest((IRequest) request, response);
  }
}
