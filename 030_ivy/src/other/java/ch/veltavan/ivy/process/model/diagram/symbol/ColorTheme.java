/*
 * Holds the theme's foreground and background colors in a static current instance that starts as
 * black on white. A static initializer registers ColorTheme::current with SwtThemeBridge. Bridge
 * notifications then convert the AWT colors and pass them to current(foreground, background),
 * which replaces the instance only when the colors differ.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.awtExt.bpmnIcons.SwtThemeBridge;
import ch.veltavan.ivy.components.visual.awt.DiagramToAwtAdapter;
import ch.veltavan.ivy.process.model.diagram.value.Color;

import java.util.Objects;

/**
 * Accessor to current theme specific color values.
 */
public final class ColorTheme {

  private final Color foregroundColor;
  private final Color backgroundColor;
  
  private static ColorTheme current =  new ColorTheme(Color.BLACK, Color.WHITE);
  
  static {
    SwtThemeBridge.addListener(ColorTheme::current);
  }
  
  private ColorTheme(Color foregroundColor, Color backgroundColor) {
	this.foregroundColor = foregroundColor;
	this.backgroundColor = backgroundColor;
  }

  public Color foregroundColor() {
    return foregroundColor;
  }

  public Color backgroundColor() {
    return backgroundColor;
  }

  public static ColorTheme current() {
    return current;
  }
  
  public static void current(Color foreground, Color background) {
	var theme = new ColorTheme(foreground, background);
	// An equal theme leaves the existing instance in place.
	if(theme.equals(current)) {
		return;
	}
	current = theme;
  }
  
  private static void current(SwtThemeBridge.AWTThemeColors colors) {
	// Converts the bridge's AWT colors into diagram colors before they are compared with the
	// current theme.
	current(
	  DiagramToAwtAdapter.toColor(colors.foreground), 
	  DiagramToAwtAdapter.toColor(colors.background));
  }
  
  @Override
  public boolean equals(Object obj) {
	 if(obj == this) {
		 return true;
	 }
	 if(obj == null || obj.getClass() != ColorTheme.class) {
		 return false;
	 }
	 ColorTheme other = (ColorTheme)obj;
	 return Objects.equals(this.foregroundColor, other.foregroundColor) &&
			Objects.equals(this.backgroundColor, other.backgroundColor);
  }
  
  @Override
  public int hashCode() {
	return Objects.hash(foregroundColor, backgroundColor);
  }
}
