/*
 * Builds the HTML page that embeds a rich dialog applet for the current request. The constructor
 * derives absolute library and applet base URIs from the servlet request. createFileContent takes
 * the initializer id from the request URI, reads that initializer's window configuration, picks a
 * page template, and fills the title and applet markup into the template's placeholders. The
 * applet markup comes from buildAppletTag, which subclasses override to emit browser-specific tags
 * while template handling and sizing stay shared.
 */
package ch.veltavan.ivy.webserver.internal.applet;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.JnlpRequestExtension;
import ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationInitializer;
import ch.veltavan.ivy.webserver.internal.IvyRequest;

import org.apache.commons.lang.StringUtils;

public class AppletPageCreator
{
  private static final String DEFAULT_WIDTH = "400";
  private static final String DEFAULT_HEIGHT = "400";
  private static final String PAGE_TITLE_VAR = "${PAGE_TITLE}";
  private static final String APPLET_VAR = "${APPLET}";
  /**
   * Fallback template containing both placeholders; a content-managed page that lacks a
   * placeholder simply receives nothing for it.
   */
  private static final String DEFAULT_HTML = new StringBuffer()
                       .append("<html>")
                       .append("<header>")
                       .append("<title>").append(PAGE_TITLE_VAR).append("</title>")
                       .append("</header>")
                       .append("<body>")
                       .append(APPLET_VAR)
                       .append("</body>")
                       .append("</html>")
                       .toString();
  private static final String DEFAULT_PAGE_TITLE = "Axon.ivy Rich Applet Page";
  private static final String IE_JAVA_PLUGIN_CODEBASE = "http://java.sun.com/update/1.7.0/jinstall-7u45-windows-i586.cab";
  protected static final String MINIMUM_JAVA_VERSION = "1.7";

  protected IvyRequest request;
  protected String absoluteAppletBaseUri;
  protected String absoluteLibBaseUri;

  /**
   * absoluteAppletBaseUri extends the library base by the servlet path, so both URIs share the
   * same scheme, host and context path; subclasses read these fields after calling this
   * constructor.
   */
  protected AppletPageCreator(IvyRequest request)
  {
    this.request = request;
    String servletBaseUri = request.getHttpRequest().getContextPath();
    this.absoluteLibBaseUri = HttpUtil.getAbsoluteBaseUri(request.getHttpRequest(), servletBaseUri);
    this.absoluteAppletBaseUri = this.absoluteLibBaseUri + request.getHttpRequest().getServletPath();
  }

  public String createFileContent() throws PersistencyException
  {
    // The id is cut from the full request URI that getAppletRequestUri rebuilds from the applet
    // base, path info and query string.
    String richDialogInitializerId = extractInitializer(getAppletRequestUri());
    RichApplicationInitializer initializer = RichApplicationInitializer.get(richDialogInitializerId);
    // Checked only when the JVM runs with assertions enabled.
    assert initializer != null : "Initializer must exist";

    IWindowConfiguration windowConfig = initializer.getWindowConfig();

    String htmlFileContent = DEFAULT_HTML;
    String pageUri = windowConfig.getAppletPageUri();
    if (StringUtils.isNotBlank(pageUri))
    {
      // A configured page URI is resolved through the request's content management system; blank
      // content falls back to DEFAULT_HTML.
      htmlFileContent = request.getContentManagementSystem().co(pageUri);
      if (StringUtils.isBlank(htmlFileContent))
      {
        htmlFileContent = DEFAULT_HTML;
      }
    }

    String pageTitle = windowConfig.getTitle();
    if (StringUtils.isBlank(pageTitle))
    {
      pageTitle = DEFAULT_PAGE_TITLE;
    }

    // The maximized flag overrides any explicit width or height; see getSizeString.
    String width = getSizeString(windowConfig.getWidth(), DEFAULT_WIDTH, windowConfig.isMaximized());
    String height = getSizeString(windowConfig.getHeight(), DEFAULT_HEIGHT, windowConfig.isMaximized());
    String appletCode = buildAppletTag(request, richDialogInitializerId, width, height);

    // StringUtils.replace substitutes every occurrence, so a template may use each placeholder
    // more than once.
    htmlFileContent = StringUtils.replace(htmlFileContent, PAGE_TITLE_VAR, pageTitle);
    htmlFileContent = StringUtils.replace(htmlFileContent, APPLET_VAR, appletCode);
    return htmlFileContent;
  }

  private String getAppletRequestUri()
  {
    String requestAppletUri = this.absoluteAppletBaseUri + request.getHttpRequest().getPathInfo();
    if (StringUtils.isNotEmpty(request.getHttpRequest().getQueryString()))
    {
      // The query string is kept so the URI matches the original request; extractInitializer
      // strips it again.
      requestAppletUri += "?" + request.getHttpRequest().getQueryString();
    }
    return requestAppletUri;
  }

  // the initializer id is the last path segment without file extension and "-trusted" suffix
  private String extractInitializer(String requestUri)
  {
    // Example: ".../MyInit-trusted.jnlp?a=1" loses the query, keeps "MyInit-trusted.jnlp", is cut
    // at the first dot to "MyInit-trusted" and stripped to "MyInit"; "a.b.jnlp" would yield "a".
    String path = StringUtils.substringBefore(requestUri, "?");
    String result = path.substring(path.lastIndexOf('/') + 1, path.length());
    // Expects a dot in the last path segment; the cut is made at the first dot, not the last.
    result  = result.substring(0, result.indexOf('.'));
    if (result.contains("-trusted"))
    {
      result = result.substring(0, result.indexOf("-trusted"));
    }
    return result;
  }

  /**
   * Examples: maximized gives "100%" whatever the size; size 650 gives "650"; size 0 or negative
   * gives the passed default, here "400".
   */
  private String getSizeString(int size, String defaultSize, boolean maximize)
  {
    if (maximize)
    {
      return "100%";
    }
    if (size>0)
    {
      return Integer.toString(size);
    }
    return defaultSize;
  }

  /**
   * Default markup: an object tag with a nested embed tag, both carrying the same size and the
   * same JNLP URL as jnlp_href, plus a noembed text naming the minimum JRE version.
   */
  protected String buildAppletTag(IvyRequest ivyRequest, String richDialogInitializerId,
          String width, String height)
  {
    //Constant fields for the object tag
    final String applet_classid = "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93";
    final String applet_codebase = IE_JAVA_PLUGIN_CODEBASE;

    String basePath = ivyRequest.getHttpRequest().getContextPath();
    // The JNLP URL is built by HttpUtil for this initializer with the applet JNLP extension,
    // relative to the context path.
    String jnlpUrl =
            HttpUtil.createProcessRedirectUri(
                ivyRequest.getApplication(),
                ivyRequest.getProcessModel(),
                null,
                basePath, // servletBaseUri
                richDialogInitializerId,
                JnlpRequestExtension.FOR_APPLET.getExtension(),
                null
                );

    StringBuilder objectTag = new StringBuilder();
    objectTag.append("<object ")
            .append("  classid='").append(applet_classid).append("' \n")
            .append("  width='").append(width).append("' \n")
            .append("  height='").append(height).append("' \n")
            .append("  codebase='").append(applet_codebase).append("' \n")
            .append(">\n")
            .append("  <param name='jnlp_href' value='").append(jnlpUrl).append("'> \n")
            .append("  <comment> \n")
            .append("    <embed type='application/x-java-applet;version=").
                    append(MINIMUM_JAVA_VERSION).append("' \n")
            .append("           width='").append(width).append("' \n")
            .append("           height='").append(height).append("' \n")
            .append("           pluginspage='http://java.sun.com/javase/downloads/index.jsp' \n")
            .append("           jnlp_href='").append(jnlpUrl).append("' \n")
            .append("    /> \n")
            .append("    <noembed> \n")
            .append("      Your browser does not support JRE ").append(MINIMUM_JAVA_VERSION).
                    append(" or higher for applets. \n")
            .append("    </noembed> \n")
            .append("  </comment> \n")
            .append("</object> \n");

    return objectTag.toString();
  }
}
