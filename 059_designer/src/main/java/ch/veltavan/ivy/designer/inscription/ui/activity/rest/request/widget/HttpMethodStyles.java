/*
 * Supplies one shared Styler per HTTP method that paints white text on a method-specific
 * background color. resolve maps GET, POST, PUT, DELETE and HEAD to their own constants and every
 * other method to the gray OTHER style. All constants are interface fields built from
 * Display.getCurrent() when the interface is first initialized, so that first use has to happen on
 * a thread that owns a display.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public interface HttpMethodStyles
{
  /**
   * Matching is exact and case-sensitive, so "get" or "PATCH" falls through to OTHER, and a null
   * argument throws NullPointerException.
   */
  static HttpMethodStyle resolve(String httpMethod)
  {
    if (httpMethod.equals("GET")) return GET;
    if (httpMethod.equals("POST")) return POST;
    if (httpMethod.equals("PUT")) return PUT;
    if (httpMethod.equals("DELETE")) return DELETE;
    if (httpMethod.equals("HEAD")) return HEAD;
    return OTHER;
  }

  class SwaggerColors {
    public final Color green;
    public final Color red;
    public final Color blue;
    public final Color orange;
    public final Color gray;
    public final Color purple;

    /**
     * Five colors are allocated here, while gray is a system color owned by the display.
     */
    public SwaggerColors(Display display)
    {
      green = new Color(display, 73, 204, 144);
      red = new Color(display, 249, 62, 62);
      blue = new Color(display, 97, 175, 254);
      orange = new Color(display, 252, 161, 48);
      purple = new Color(display, 144, 18, 254);
      gray = display.getSystemColor(SWT.COLOR_DARK_GRAY);
    }
  }

  class SwaggerColorsLight {
    public final Color green;
    public final Color red;
    public final Color blue;
    public final Color orange;
    public final Color gray;
    public final Color purple;

    /**
     * Pale counterparts of SwaggerColors, all six allocated as new colors.
     */
    public SwaggerColorsLight(Display display)
    {
      green = new Color(display, 232,246,240);
      red = new Color(display, 251,231,231);
      blue = new Color(display, 235,243,251);
      orange = new Color(display, 251,241,230);
      purple = new Color(display, 240,226,251);
      gray = new Color(display, 245,245,245);
    }
  }

  /**
   * Created once during interface initialization and shared by every style constant below.
   */
  SwaggerColors COLORS = new SwaggerColors(Display.getCurrent());
  SwaggerColorsLight LIGHT = new SwaggerColorsLight(Display.getCurrent());

  HttpMethodStyle GET = new HttpMethodStyle(COLORS.blue, LIGHT.blue);
  HttpMethodStyle POST = new HttpMethodStyle(COLORS.green, LIGHT.green);
  HttpMethodStyle DELETE = new HttpMethodStyle(COLORS.red, LIGHT.red);
  HttpMethodStyle PUT = new HttpMethodStyle(COLORS.orange, LIGHT.orange);
  HttpMethodStyle HEAD = new HttpMethodStyle(COLORS.purple, LIGHT.purple);
  HttpMethodStyle OTHER = new HttpMethodStyle(COLORS.gray, LIGHT.gray);

  class HttpMethodStyle extends StyledString.Styler
  {
    final Color bg;
    final Color bgLight;

    public HttpMethodStyle(Color bg, Color bgLight)
    {
      this.bg = bg;
      this.bgLight = bgLight;
    }

    @Override
    public void applyStyles(TextStyle textStyle)
    {
      textStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
      textStyle.background = bg;
    }
  }
}
