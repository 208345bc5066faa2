/*
 * Serves content through the download render engine and expands macros in text written to the
 * response writer. doService builds an IRequest from the servlet request, process model version,
 * remaining path, query parameters and session. It wraps the servlet response in
 * MacroExpandHttpServletResponse, whose writer runs the shared macro expander on appended text. It
 * then runs the render engine inside a locale context taken from the "l" parameter. The expander
 * is fetched once in init from the injected manager, and configure mounts the servlet under "cm".
 */
package ch.veltavan.ivy.webserver.internal.servlet;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.renderer.IRenderEngine;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.locale.LocaleContext;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.filter.ProcessModelVersionFilter;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.lang3.LocaleUtils;

public class IvyContentServlet extends AbstractServlet {

  private static final long serialVersionUID = 442296740666962384L;

  /**
   * Only text passed through append(CharSequence) is expanded; PrintWriter's other methods write
   * through unchanged.
   */
  private static class MacroExpandWriter extends PrintWriter {

    private final IMacroExpander macroExpander;
    private final IRequest request;
    private final IResponse response;

    public MacroExpandWriter(PrintWriter writer, IRequest request, IResponse response,
            IMacroExpander macroExpander) {
      super(writer);
      this.request = request;
      this.response = response;
      this.macroExpander = macroExpander;
    }

    @Override
    @SuppressWarnings("sync-override")
    public PrintWriter append(CharSequence csq) {
      try {
        String content = this.macroExpander.expandMacros(csq.toString(), this.request, this.response);
        super.append(content);
        return this;
      } catch (MacroException ex) {
        // MacroException is checked and append cannot declare it, so it is wrapped unchecked;
        // AbstractServlet then rethrows it as a RuntimeException.
        throw new IvyRuntimeException(ex);
      }
    }
  }

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {

    IRequest request = RequestFactory.createHttpContentRequest(
          requestContext.request(),
          requestContext.getOrThrow(IProcessModelVersion.class),
          requestContext.path().getRemaining(),
          requestContext.query().parametersAsMap(),
          requestContext.getOrThrow(ISession.class));

    MacroExpandHttpServletResponse macroExpandResponse = new MacroExpandHttpServletResponse(requestContext.response());
    // The IResponse must be built on the wrapper before initialize can receive it. initialize must
    // run before the first getWriter, because the writer captures these fields when it is created.
    IResponse response = ResponseFactory.createRootHttpResponse(macroExpandResponse);
    macroExpandResponse.initialize(request, response, this.macroExpander);

    // LocaleUtils.toLocale returns null for null and turns "de_CH" into that locale. A malformed
    // value throws IllegalArgumentException, which AbstractServlet maps to 400.
    Locale locale = LocaleUtils.toLocale(requestContext.query().parameter("l").asXssSafeStringOrNull());

    new LocaleContext(locale).executeInContext(() 
            -> IRenderEngine.download().handleRequest(request, response));
  }

  @Inject
  private IMacroExpanderManager macroExpanderManager;
  private IMacroExpander macroExpander;

  @Override
  public void init() throws ServletException {
    super.init();
    // Fetched once per servlet instance and shared by all requests.
    this.macroExpander = this.macroExpanderManager.getMacroExpanderInstance();
  }

  private static class MacroExpandHttpServletResponse extends HttpServletResponseWrapper {

    private PrintWriter writer;
    private IRequest request;
    private IResponse response;
    private IMacroExpander macroExpander;

    public MacroExpandHttpServletResponse(HttpServletResponse response) {
      super(response);
    }

    public void initialize(IRequest req, IResponse resp, IMacroExpander expander) {
      this.request = req;
      this.response = resp;
      this.macroExpander = expander;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
      // Created lazily once per response, so repeated getWriter calls return the same expanding
      // writer.
      if (this.writer == null) {
        this.writer = new MacroExpandWriter(super.getWriter(), this.request, this.response, this.macroExpander);
      }
      return this.writer;
    }
  }

  public static void configure(WebApplicationConfigurator cfg) {
    cfg.addServletWithPath(IvyContentServlet.class, "cm")
            .withFilter(SessionFilter.class)
            .withFilter(ProcessModelVersionFilter.class);
  }
}
