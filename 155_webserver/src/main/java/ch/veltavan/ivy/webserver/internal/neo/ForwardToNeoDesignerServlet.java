package ch.veltavan.ivy.webserver.internal.neo;

import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.servlets.DefaultServlet;

public class ForwardToNeoDesignerServlet extends DefaultServlet
{
  @Override
  protected String getRelativePath(HttpServletRequest request, boolean allowEmptyPath)
  {
    var relativePath = super.getRelativePath(request, allowEmptyPath);
    // An empty path, "/assets/..." and "/process-editor/..." keep their own files; any other path,
    // for example "/processes/42", is rewritten to "/index.html" so the app can route it.
    if (relativePath.isEmpty() || relativePath.startsWith("/assets/")
            || relativePath.startsWith("/process-editor/"))
    {
      return relativePath;
    }

    return "/index.html";
  }

  public static void configure(WebApplicationConfigurator cfg)
  {
    cfg.addServlet(ForwardToNeoDesignerServlet.class, "/", "/*")
    .withInitParameter("precompressed", String.valueOf(true));
  }
}
