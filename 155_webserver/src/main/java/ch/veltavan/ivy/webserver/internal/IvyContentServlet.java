/*
 * Serves content requests by turning the request path into an application, a process model version
 * and a session, building a content request from them and handing it to the download render
 * engine. The HTTP response is wrapped before the root response is created from it, and the
 * wrapper is then initialized with the request, that root response and a macro expander. Because
 * of this order, text appended through the wrapper's writer is macro-expanded with all three in
 * place. The writer is built lazily on the first getWriter call, so initialize has to run before
 * anything asks for it.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.cm.CoMimeType;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.util.IvyRuntimeException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * This servlet processes content requests.
 * The requests are passed to the Axon.ivy rendering engine to
 * retrieve the response.
 *
 */
@SuppressWarnings("restriction")
public class IvyContentServlet extends AbstractServlet
{
  private static final long serialVersionUID = 442296740666962384L;

  /**
   * PrintWriter that passes appended text through the macro expander before it reaches the wrapped
   * writer; only append(CharSequence) is overridden, so text sent through write or print goes out
   * unexpanded.
   */
  private static class MacroExpandWriter extends PrintWriter
  {
    private IMacroExpander fMacroExpander;
    private IRequest fRequest;
    private IResponse fResponse;

    public MacroExpandWriter(PrintWriter aWriter,
                             IRequest aRequest,
                             IResponse aResponse,
                             IMacroExpander aMacroExpander)
    {
      super(aWriter);
      this.fRequest = aRequest;
      this.fResponse = aResponse;
      this.fMacroExpander = aMacroExpander;
    }

    /**
     * The rich-text flag for expansion is derived from the response's content type on every call,
     * so a content type set before an append is taken into account for that append.
     */
    @Override
    public PrintWriter append(CharSequence csq)
    {
      String content;
      try
      {
        content = fMacroExpander.expandMacros(csq.toString(),
        		fRequest, fResponse,
                                              CoMimeType.getValueFor(fResponse.getContentType()).isRtf());
        super.append(content);
        return this;
      }
      catch (MacroException ex)
      {
        // MacroException is checked and append cannot declare it, so it is rethrown as the
        // unchecked IvyRuntimeException and nothing is written for that call.
        throw new IvyRuntimeException(ex);
      }
    }
  }

  @Override
  protected void doRespondAsSystem(IvyRequest ivyRequest,
		                            HttpServletResponse response)
          throws IOException, ServletException, RequestException,
          ServiceException, PersistencyException
  {
    ivyRequest.setRequestKind(RequestKind.CONTENT);
    processContentRequest(ivyRequest, response);
  }

  private void processContentRequest(IvyRequest ivyRequest,
                                             HttpServletResponse httpResponse)
          throws RequestException, PersistencyException
  {
    // These three steps fill in the application, process model version and session on the
    // IvyRequest, which the factory call below then reads back.
    analyzePathForApplication(ivyRequest);
    analyzePathForProcessModelVersion(ivyRequest);
    setSession(ivyRequest);

    IRequest request = RequestFactory.createHttpContentRequest(ivyRequest.getHttpRequest(),
                                                               ivyRequest.getProcessModelVersion(),
                                                               ivyRequest.getUnparsedRequestPath(),
                                                               ivyRequest.getParameters(),
                                                               ivyRequest.getSession());

    // The wrapper is created before the root response so that output written through the root
    // response's writer goes through the expanding writer.
    MacroExpandHttpServletResponse macroExpandResponse = new MacroExpandHttpServletResponse(httpResponse);
    IResponse response = ResponseFactory.createRootHttpResponse(macroExpandResponse);
    // Initialization has to follow createRootHttpResponse, because the expander needs the
    // IResponse that is built from the wrapper itself.
    macroExpandResponse.initialize(request,
                                   response,
                                   this.getServer().getMacroExpanderManager().getMacroExpanderInstance());
    getServer().getRendererManager().getDownloadRenderEngine().
		   handleRequest(request, response);
  }
  
  /**
   * Response wrapper whose writer expands macros; its request, response and expander fields stay
   * null until initialize is called.
   */
  private static class MacroExpandHttpServletResponse extends HttpServletResponseWrapper
  {
    private PrintWriter fWriter;
    private IRequest fRequest;
    private IResponse fResponse;
    private IMacroExpander fMacroExpander;

    public MacroExpandHttpServletResponse(HttpServletResponse aResponse)
    {
      super(aResponse);
    }

    public void initialize(IRequest aRequest,
    		                 IResponse aResponse,
    		                 IMacroExpander aMacroExpander)
    {
      this.fRequest = aRequest;
      this.fResponse = aResponse;
      this.fMacroExpander = aMacroExpander;
    }

    @Override
    public PrintWriter getWriter() throws IOException
    {
      // The writer is built once and cached, so repeated getWriter calls return the same expanding
      // writer, and it captures the fields as they are at that first call.
      if (fWriter == null)
      {
        fWriter = new MacroExpandWriter(super.getWriter(), fRequest,
        		                            fResponse, fMacroExpander);
      }
      return fWriter;
    }
  } 
}
