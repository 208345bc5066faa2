/*
 * Wraps the PrimeFaces HeadRenderer and appends extra head content after the wrapped renderer has
 * written its own output. It writes stylesheet links for the Font Awesome and Streamline icon
 * webjars, but only when their main CSS file exists in the web application. It also adds the
 * PrimeFaces locale script, and, for the serenity-ivy theme on Internet Explorer, a CSS-variables
 * ponyfill plus a console warning. registerIconFonts is public and static, so the icon links can
 * be written to any response writer without this renderer.
 */
package ch.veltavan.ivy.jsf.primefaces.renderer;

import java.io.IOException;
import java.net.URL;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.application.Resource;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;
import javax.faces.render.RendererWrapper;
import javax.servlet.http.HttpServletRequest;

import org.primefaces.context.PrimeApplicationContext;
import org.primefaces.renderkit.HeadRenderer;

public class PrimefacesHeadRenderer extends RendererWrapper
{
  /**
   * Both versions are path segments of the webjar URLs; if they differ from the packaged webjar,
   * the existence check finds nothing and no link is written.
   */
  private static final String FONT_AWESOME_VERSION = "6.1.0";
  private static final String STREAMLINE_ICONS_VERSION = "10.0.12";

  private final Renderer wrapped;

  public PrimefacesHeadRenderer()
  {
    this(new HeadRenderer());
  }

  public PrimefacesHeadRenderer(Renderer wrapped)
  {
    this.wrapped = wrapped;
  }

  @Override
  public void encodeBegin(FacesContext context, UIComponent component) throws IOException
  {
    // Delegation to the wrapped renderer comes first, so every element added below follows the
    // head content PrimeFaces writes.
    super.encodeBegin(context, component);
    var writer = context.getResponseWriter();
    registerIconFonts(context, writer);
    registerPrimefacesLocales(context, writer);
    registerIEPonyfill(context, writer);
  }

  public static void registerIconFonts(FacesContext context, ResponseWriter writer) throws IOException
  {
    registerFontAwesome(context, writer);
    registerStreamlineIcons(context, writer);
  }

  private static void registerFontAwesome(FacesContext context, ResponseWriter writer) throws IOException
  {
    // The existence probe uses a context-root-relative path,
    // "/webjars/font-awesome/6.1.0/css/all.min.css", while the emitted links are prefixed with the
    // request context path, for example "/app/webjars/...".
    var critical = context.getExternalContext().getResource(createFontAwesomeUrl("", "all.min.css"));
    if (critical != null)
    {
      var appPath = context.getExternalContext().getRequestContextPath();
      writeCssLink(writer, createFontAwesomeUrl(appPath, "all.min.css"));
      // The v4 shim stylesheet is not probed on its own; it is linked whenever all.min.css exists.
      writeCssLink(writer, createFontAwesomeUrl(appPath, "v4-shims.min.css"));
    }
  }

  private static String createFontAwesomeUrl(String appPath, String resource)
  {
    return appPath + "/webjars/font-awesome/" + FONT_AWESOME_VERSION + "/css/" + resource;
  }

  private static void registerStreamlineIcons(FacesContext context, ResponseWriter writer) throws IOException
  {
    // Same probe-then-link pattern as for Font Awesome, with a single stylesheet at
    // "/webjars/streamline-icons/10.0.12/StreamlineIcons.css".
    var critical = context.getExternalContext().getResource(createStreamlineIconsUrl("", "StreamlineIcons.css"));
    if (critical != null)
    {
      var appPath = context.getExternalContext().getRequestContextPath();
      writeCssLink(writer, createStreamlineIconsUrl(appPath, "StreamlineIcons.css"));
    }
  }

  private static String createStreamlineIconsUrl(String appPath, String resource)
  {
    return appPath + "/webjars/streamline-icons/" + STREAMLINE_ICONS_VERSION + "/" + resource;
  }

  private static void registerPrimefacesLocales(FacesContext context, ResponseWriter writer) throws IOException
  {
    // createResource returns null when the library has no such resource, and in that case no
    // script tag is written.
    var localeHandler = context.getApplication().getResourceHandler().createResource("i18n/locales.js", "primefaces"); // NOSONAR
    if (localeHandler != null)
    {
      writeScript(writer, localeHandler.getRequestPath());
    }
  }

  private static void registerIEPonyfill(FacesContext context, ResponseWriter writer) throws IOException
  {
    var theme = getTheme(context);
    if ("serenity-ivy".equals(theme))
    {
      if (isLegacyAgent())
      {
        // The ponyfill is loaded only for detected Internet Explorer agents, and the inline
        // cssVars call follows its script tag.
        var ponyfill = context.getApplication().getResourceHandler().createResource("js/css-vars-ponyfill.min.js", "serenity-layout"); // NOSONAR
        if (ponyfill != null)
        {
          writeScript(writer, ponyfill.getRequestPath());
        }
        writer.write(
                "<script>cssVars({});</script>");
        writer.write(
                "<script>console.warn('Not recommended browser (IE) detected. Please use a browser that supports the latest web standards!');</script>");
      }
    }
  }

  private static void writeCssLink(ResponseWriter writer, String href) throws IOException
  {
    writer.startElement("link", null);
    writer.writeAttribute("type", "text/css", null);
    writer.writeAttribute("rel", "stylesheet", null);
    writer.writeAttribute("href", href, null);
    writer.endElement("link");
  }

  private static void writeScript(ResponseWriter writer, String src) throws IOException
  {
    writer.startElement("script", null);
    writer.writeAttribute("type", "text/javascript", null);
    writer.writeAttribute("src", src, null);
    writer.endElement("script");
  }

  private static String getTheme(FacesContext context)
  {
    var currentInstance = PrimeApplicationContext.getCurrentInstance(context);
    var themeParamValue = currentInstance.getConfig().getTheme();
    var elContext = context.getELContext();
    var expressionFactory = context.getApplication().getExpressionFactory();
    var ve = expressionFactory.createValueExpression(elContext, themeParamValue, String.class);
    // The configured theme may be an EL expression, so it is evaluated to a String; a literal
    // "serenity-ivy" evaluates to itself.
    return ve.getValue(elContext).toString();
  }

  private static boolean isLegacyAgent()
  {
    var request = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest());
    var userAgent = request.getHeader("user-agent");
    // "MSIE " matches Internet Explorer up to version 10, and the Trident pattern with "rv:11."
    // matches Internet Explorer 11.
    if (userAgent != null && (userAgent.contains("MSIE ") || userAgent.matches(".*Trident.*rv\\:11\\..*")))
    {
      return true;
    }
    return false;
  }

  @Override
  public Renderer getWrapped()
  {
    // RendererWrapper delegates every method not overridden here to this instance.
    return wrapped;
  }

}
