package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.process.model.value.style.text.FontSize;
import ch.veltavan.ivy.process.model.value.style.text.FontStyle;
import ch.veltavan.ivy.process.model.value.style.text.StyleRegion;
import ch.veltavan.swt.SwtResource;

import java.util.EnumSet;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;

public class StyleRegionToSwtConverter {

  private StyleRegion styleRegion;
  private Control widget;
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
    styleRange.underline = styleRegion.getStyle().getFont().getStyles().contains(FontStyle.UNDERLINE);
    styleRange.font = toFont(styleRegion.getStyle().getFont());
    return styleRange;
  }

  private Font toFont(ch.veltavan.ivy.process.model.value.style.text.Font font) {
    String physicalFontName = new LogicalToPhysicalFontFamilyConverter().toPhysical(font.getFamily());
    Font swtFont = new Font(widget.getDisplay(), physicalFontName, toFontSize(font.getSize()), toStyle(font.getStyles()));
    // Each conversion creates a new font that lives until the widget is disposed.
    SwtResource.bind(swtFont).toLifecycleOf(widget);
    return swtFont;
  }

  private int toFontSize(FontSize size) {
    // Scales sizes so that NORMAL matches the dialog font. For example, a dialog font height of 9
    // and a NORMAL size of 10 points give a factor of 0.9. A 12-point size then becomes 12*0.9+0.5
    // = 11.3, truncated to 11.
    float factor = (float) dialogFontHeight / FontSize.NORMAL.inPoints();
    int swtSize = (int) ((size.inPoints() * factor) + 0.5f);
    return swtSize;
  }

  private int toStyle(EnumSet<FontStyle> fontStyles) {
    // 1 and 2 are the values of SWT.BOLD and SWT.ITALIC, so bold italic gives 3. UNDERLINE is not
    // a font style; toSwt sets it on the range.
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
