/*
 * Supplies the text stylers used to render selection dialog entries. Only the styler for new
 * entries is custom: it switches text to an italic copy of the parent composite's font. The
 * qualifier, new-marker, separator and empty stylers all return JFace's qualifier styler. The
 * italic font is created in the constructor and must be released with dispose once no cell still
 * uses it.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Composite;

public class StylerProvider
{
  private final StyledString.Styler italic = new ItalicStyler();
  private final Font italicFont;

  public StylerProvider(Composite parent)
  {
    FontData fd = parent.getFont().getFontData()[0];
    italicFont = new Font(parent.getDisplay(), new FontData(fd.getName(), fd.getHeight(), SWT.ITALIC));
  }
  
  public void dispose()
  {
    italicFont.dispose();
  }

  public Styler getNewStyler()
  {
    return italic;
  }

  public Styler getQualifierStyler()
  {
    return StyledString.QUALIFIER_STYLER;
  }

  public Styler getDecorationsStyler()
  {
    return StyledString.DECORATIONS_STYLER;
  }
    
  public Styler getNewMarkerStyler()
  {
    return StyledString.QUALIFIER_STYLER;
  }

  public Styler getSeparatorStyler()
  {
    return StyledString.QUALIFIER_STYLER;
  }

  public Styler getEmptyStyler()
  {
    return StyledString.QUALIFIER_STYLER;
  }
  
  private class ItalicStyler extends Styler
  {
    @Override
    public void applyStyles(TextStyle textStyle)
    {
      textStyle.font = italicFont;
    }
  }
}
