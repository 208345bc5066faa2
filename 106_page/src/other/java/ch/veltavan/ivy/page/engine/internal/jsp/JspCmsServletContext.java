/*
 * Roots every resource lookup of the JSP servlet context at the page engine's CMS URI.
 */
package ch.veltavan.ivy.page.engine.internal.jsp;

import java.net.URI;

public class JspCmsServletContext extends AbstractJspServletContext
{
  JspCmsServletContext(JspPageEngine pageEngine, JspServletConfig servletConfig)
  {
    super(pageEngine, servletConfig);
  }

  @Override
  protected URI getServletBaseUri()
  {
    return this.jspPageEngine.getCmsUri();
  }
}
