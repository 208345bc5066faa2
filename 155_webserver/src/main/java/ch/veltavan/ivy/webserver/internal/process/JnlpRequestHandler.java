/*
 * Request strategy that answers JNLP requests with a generated JNLP file. It marks the request
 * kind, pushes an application request onto MetaData and pops it in finally. The id taken from the
 * path must match a registered RichApplicationInitializer, otherwise a 404 RequestException is
 * raised before any file is created.
 */
package ch.veltavan.ivy.webserver.internal.process;

import ch.veltavan.ivy.request.IApplicationRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationInitializer;
import ch.veltavan.ivy.webserver.internal.IvyRequest;
import ch.veltavan.ivy.webserver.internal.IvyRichDialogJnlpServlet;
import ch.veltavan.ivy.webserver.internal.RequestKind;
import ch.veltavan.ivy.webserver.internal.jnlp.JnlpFileCreator;

import javax.servlet.http.HttpServletResponse;

/**Writes the jnlp file as response.*/
public class JnlpRequestHandler implements RequestHandlerStrategy
{
  @Override
  public boolean canHandle(RequestExtension extension)
  {
    if (RequestExtension.JNLP_EXTENSION == extension)
    {
      return true;
    }
    return false;
  }

  @Override
  public void process(IvyRequest request, HttpServletResponse response) throws Exception
  {
    request.setRequestKind(RequestKind.JNLP);
    IApplicationRequest applicationRequest = RequestFactory.createHttpApplicationRequest(request.getUnparsedRequestPath(), 
                                                                                request.getApplication(), 
                                                                                request.getSession());
    MetaData.pushRequest(applicationRequest);
    try
    {
      String requestId = request.getUnparsedRequestPath();
      // Cuts at the first dot, not the last. Example: "abc.def.jnlp" gives "abc", and a path
      // without a dot is used whole.
      int cut = requestId.indexOf('.');
      if (cut >= 0)
      {
        requestId = requestId.substring(0, cut);
      }
      RichApplicationInitializer initializer = RichApplicationInitializer.get(requestId);
      if (initializer == null)
      {
        throw RequestException.notFound().withMessage("The jnlp file was not found.").build();
      }
      String jnlpFile = JnlpFileCreator.createJnlpFile(request);
      // Writing the response is delegated to the static sender of the JNLP servlet.
      IvyRichDialogJnlpServlet.sendJnlpFile(request, response, jnlpFile);
    }
    finally
    {
      MetaData.popRequest();
    }
  }
}
