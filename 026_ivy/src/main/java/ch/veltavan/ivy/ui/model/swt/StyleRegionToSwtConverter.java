/*
 * Converts a model StyleRegion into an SWT StyleRange for a given control. The foreground color
 * goes through ColorToSwtConverter, underline becomes the range's flag, and family, size, bold and
 * italic become an SWT font. Fonts are cached in a map stored on the control and keyed by
 * FontData, so all converters for the same control share them.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.process.model.value.style.text.FontSize;
import ch.veltavan.ivy.process.model.value.style.text.FontStyle;
import ch.veltavan.ivy.process.model.value.style.text.StyleRegion;
import ch.veltavan.swt.SwtResource;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;

public class StyleRegionToSwtConverter {

  /**
   * This is the key under which the font cache is kept in the control's data.
   */
  private static final String FONT_CACHE_KEY = StyleRegionToSwtConverter.class.getName() + ".fonts";

  private StyleRegion styleRegion;
  private Control widget;
  /**
   * The point height that FontSize.NORMAL maps to; every other size is scaled by the same ratio.
   */
  private int dialogFontHeight;
  private ColorToSwtConverter colorConverter;

  public StyleRegionToSwtConverter(Control widget, int dialogFontHeight, StyleRegion styleRegion) {
    this.widget = widget;
    this.dialogFontHeight = dialogFontHeight;
    this.styleRegion = styleRegion;
    this.colorConverter = new ColorToSwtConverter(widget);
  }

  public StyleRange toSwt() {
    StyleRange styleRange = new StyleRange(styleRegion.getStartPosition(), styleRegion.getLength(),
        colorConverter.toSwt(styleRegion.getStyle().getForegroundColor()), null);
    // Underline is a StyleRange flag rather than part of the SWT font style, so it is read here
    // and ignored by toStyle.
    styleRange.underline = styleRegion.getStyle().getFont().getStyles().contains(FontStyle.UNDERLINE);
    styleRange.font = toFont(styleRegion.getStyle().getFont());
    return styleRange;
  }

  private Font toFont(ch.veltavan.ivy.process.model.value.style.text.Font font) {
    String physicalFontName = new LogicalToPhysicalFontFamilyConverter().toPhysical(font.getFamily());
    FontData fontData = new FontData(physicalFontName, toFontSize(font.getSize()), toStyle(font.getStyles()));
    Map<FontData, Font> fonts = fontCache();
    Font swtFont = fonts.get(fontData);
    if(swtFont == null) {
      swtFont = new Font(widget.getDisplay(), fontData);
      // Each distinct font is created once per widget and lives until the widget is disposed.
      SwtResource.bind(swtFont).toLifecycleOf(widget);
      fonts.put(fontData, swtFont);
    }
    return swtFont;
  }

  private Map<FontData, Font> fontCache() {
    @SuppressWarnings("unchecked")
    Map<FontData, Font> fonts = (Map<FontData, Font>) widget.getData(FONT_CACHE_KEY);
    if(fonts == null) {
      fonts = new HashMap<FontData, Font>();
      widget.setData(FONT_CACHE_KEY, fonts);
    }
    return fonts;
  }

  private int toFontSize(FontSize size) {
    float factor = (float) dialogFontHeight / FontSize.NORMAL.inPoints();
    // The size is scaled by dialogFontHeight divided by NORMAL's points and rounded half up. For
    // example, if NORMAL were 10 points and the dialog font 9, a 12-point size gives 10.8 + 0.5 =
    // 11.3, which truncates to 11.
    int swtSize = (int) ((size.inPoints() * factor) + 0.5f);
    return swtSize;
  }

  private int toStyle(EnumSet<FontStyle> fontStyles) {
    // Bold adds 1 and italic adds 2, the values of SWT.BOLD and SWT.ITALIC. Both together give 3,
    // and neither gives 0, which is SWT.NORMAL.
    int style = 0;
    if(fontStyles.contains(FontStyle.BOLD)) {
      style++;
    }
    if(fontStyles.contains(FontStyle.ITALIC)) {
      style = style + 2;
    }
    return style;
  }

}
