/*
 * Turns model text colors into SWT colors and small color swatch images for one widget. A model
 * color with a mapped SWT system color id is taken from the widget's display. Any other color,
 * including those mapped to null, is built from its RGB values and bound to the widget's lifecycle
 * through SwtResource, as are the swatch images.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.process.model.value.style.text.Color;
import ch.veltavan.swt.SwtResource;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;

public class ColorToSwtConverter {

  /**
   * Maps a model color to an SWT system color id. A null value acts like a missing key, so toSwt
   * falls back to building an RGB color.
   */
  private static final Map<Color, Integer> COLORS = new HashMap<Color, Integer>();

  static {
    COLORS.put(Color.BLACK, SWT.COLOR_BLACK);
    COLORS.put(Color.BLUE, SWT.COLOR_BLUE);
    COLORS.put(Color.CYAN, SWT.COLOR_CYAN);
    COLORS.put(Color.DARK_BLUE, SWT.COLOR_DARK_BLUE);
    COLORS.put(Color.DARK_GREEN, SWT.COLOR_DARK_GREEN);
    COLORS.put(Color.DARK_MAGENTA, SWT.COLOR_DARK_MAGENTA);
    COLORS.put(Color.DARK_RED, SWT.COLOR_DARK_RED);
    COLORS.put(Color.DARK_YELLOW, SWT.COLOR_DARK_YELLOW);
    COLORS.put(Color.GRAY, SWT.COLOR_GRAY);
    COLORS.put(Color.GREEN, SWT.COLOR_GREEN);
    COLORS.put(Color.LIGHT_BLUE, null); // not available
    COLORS.put(Color.LIGHT_MAGENTA, null); // not available
    COLORS.put(Color.LIGHT_RED, null); //not available
    COLORS.put(Color.MAGENTA, SWT.COLOR_MAGENTA);
    COLORS.put(Color.ORANGE, null); // not available
    COLORS.put(Color.RED, SWT.COLOR_RED);
    COLORS.put(Color.YELLOW, SWT.COLOR_YELLOW);
  }

  private Widget widget;

  public ColorToSwtConverter(Widget widget) {
    this.widget = widget;
  }

  public org.eclipse.swt.graphics.Color toSwt(Color color) {
    Integer systemColorId = COLORS.get(color);
    // System colors belong to the display, so they are returned without being bound to the widget.
    if (systemColorId != null) {
      return widget.getDisplay().getSystemColor(systemColorId);
    }
    // A new color is built on every call for a non-system color, and binding it to the widget
    // keeps it as long as the widget lives.
    org.eclipse.swt.graphics.Color swtColor = new org.eclipse.swt.graphics.Color(widget.getDisplay(),
        color.getRed(), color.getGreen(), color.getBlue());
    SwtResource.bind(swtColor).toLifecycleOf(widget);
    return swtColor;
  }

  public Image toSwtColorIcon(Color color) {
    Image image = new Image(widget.getDisplay(), 16, 16);
    GC gc = new GC(image);
    gc.setBackground(toSwt(color));
    gc.fillRectangle(0, 0, 16, 16);
    // The GC is released as soon as the 16x16 fill is done. Only the image is handed out, bound to
    // the widget like the colors.
    gc.dispose();
    SwtResource.bind(image).toLifecycleOf(widget);
    return image;
  }

}
