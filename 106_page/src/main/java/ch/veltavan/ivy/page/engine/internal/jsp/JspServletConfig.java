/*
 * Supplies the servlet configuration for the embedded JSP servlet: a name derived from the page
 * engine name, fixed init parameters that point the compile scratch area at a given temp
 * directory, and a servlet context attached afterwards. getServletContext returns null until init
 * has been called, so init must run before anything asks for the context.
 */
package ch.veltavan.ivy.page.engine.internal.jsp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

class JspServletConfig implements ServletConfig {
  private final String jspPageEngineName;
  private final Map<String, String> initParameters = new HashMap<>();
  private ServletContext jspServletContext;

  JspServletConfig(Path tempDirectory, String name) {
    this.jspPageEngineName = name;

    //create temp dir if necessary
    if (!Files.exists(tempDirectory)) {
      try {
        Files.createDirectories(tempDirectory);
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    }

    // Stored in absolute form so the value does not depend on the working directory of the
    // process.
    initParameters.put("scratchdir", tempDirectory.toAbsolutePath().toString());
    initParameters.put("fork", "false");

  }

  protected void init(ServletContext servletCtx) {
    this.jspServletContext = servletCtx;
  }

  @Override
  public String getInitParameter(String name) {
    return initParameters.get(name);
  }

  @Override
  public Enumeration<String> getInitParameterNames() {
    return Collections.enumeration(initParameters.keySet());
  }

  @Override
  public ServletContext getServletContext() {
    return jspServletContext;
  }

  @Override
  public String getServletName() {
    // For example, the engine name "Ivy" gives "Ivy JSP servlet".
    return jspPageEngineName + " JSP servlet";
  }
}
