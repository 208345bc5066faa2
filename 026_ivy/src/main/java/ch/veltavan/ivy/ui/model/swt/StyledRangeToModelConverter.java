/*
 * Converts an SWT StyleRange back into a model StyleRegion, the inverse of
 * StyleRegionToSwtConverter. The font family comes from the map filled by
 * LogicalToPhysicalFontFamilyConverter, and the size is classed against the dialog font height.
 * Colors the model does not know become BLACK.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.process.model.value.style.text.Color;
import ch.veltavan.ivy.process.model.value.style.text.Font;
import ch.veltavan.ivy.process.model.value.style.text.FontFamily;
import ch.veltavan.ivy.process.model.value.style.text.FontSize;
import ch.veltavan.ivy.process.model.value.style.text.FontStyle;
import ch.veltavan.ivy.process.model.value.style.text.Style;
import ch.veltavan.ivy.process.model.value.style.text.StyleRegion;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.FontData;

public class StyledRangeToModelConverter {

  private StyleRange range;
  private int dialogFontHeight;

  public StyledRangeToModelConverter(StyleRange range, int dialogFontHeight) {
    this.range = range;
    this.dialogFontHeight = dialogFontHeight;
  }

  public StyleRegion toModel() {
    Font font = toFont(range.font);
    Color foregroundColor = toColor(range.foreground);
    Style style = new Style(font, foregroundColor);
    return new StyleRegion(range.start, range.length, style);
  }

  private Font toFont(org.eclipse.swt.graphics.Font font) {
    if (font == null) {
      return Font.DEFAULT;
    }
    // Only the first FontData is read, so a font with several entries is judged by that one alone.
    FontData fontData = font.getFontData()[0];
    FontFamily family = new LogicalToPhysicalFontFamilyConverter().toLogical(fontData.getName());
    FontSize size = toFontSize(fontData);
    return new Font(family, size, toFontStyle(fontData));
  }

  private FontSize toFontSize(FontData fontData) {
    int size = fontData.getHeight();
    // Only the sign of the difference counts. With a dialog height of 9, heights of 10 and 20 both
    // give LARGE, and 8 gives SMALL.
    if (size > dialogFontHeight) {
      return FontSize.LARGE;
    }
    if (size < dialogFontHeight) {
      return FontSize.SMALL;
    }
    return FontSize.NORMAL;
  }

  private EnumSet<FontStyle> toFontStyle(FontData fontData) {
    EnumSet<FontStyle> styles = EnumSet.noneOf(FontStyle.class);
    if ((fontData.getStyle() & SWT.BOLD) > 0) {
      styles.add(FontStyle.BOLD);
    }
    if ((fontData.getStyle() & SWT.ITALIC) > 0) {
      styles.add(FontStyle.ITALIC);
    }
    // Underline lives on the range, not in the SWT font style, so it is taken from range.
    if (range.underline) {
      styles.add(FontStyle.UNDERLINE);
    }
    return styles;
  }

  /**
   * A null foreground and an RGB value that Color.valueOf does not match both become BLACK. The
   * range's background is never read.
   */
  private static Color toColor(org.eclipse.swt.graphics.Color color) {
    if (color == null) {
      return Color.BLACK;
    }
    Color modelColor = Color.valueOf(color.getRed(), color.getGreen(), color.getBlue());
    if (modelColor == null) {
      modelColor = Color.BLACK;
    }
    return modelColor;
  }

}
