/*
 * Dispatches JSP include requests for one fixed path back into the page engine, which renders that
 * path into the given response; forwards are accepted but not carried out.
 */
package ch.veltavan.ivy.page.engine.internal.jsp;

import ch.veltavan.log.Logger;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class JspRequestDispatcher implements RequestDispatcher {
  private static final Logger LOGGER = Logger.getLogger(JspRequestDispatcher.class);

  private final JspPageEngine jspPageEngine;
  private final String path;

  public JspRequestDispatcher(JspPageEngine jspPageEngine, String path) {
    this.jspPageEngine = jspPageEngine;
    this.path = path;
  }

  @Override
  public void forward(ServletRequest request, ServletResponse response) {
    // Only logs a warning and writes nothing to the response, so a JSP forward produces no output
    // from its target.
    LOGGER.warn("JspRequestDispatcher", "forward",
        "Not supported and implemented");
  }

  @Override
  public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException {
    // Checked exceptions from the engine pass straight back to the including page.
    jspPageEngine.processIncludeRequest(path, request, response);
  }

}
