// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.border;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

/** A border with a title, around another border (or the default one). */
public class ULCTitledBorder extends ULCAbstractBorder
{
  private static final long serialVersionUID = 1L;

  private final ULCAbstractBorder border;
  private String title;
  private Color titleColor;
  private Font titleFont;

  public ULCTitledBorder(String title)
  {
    this(null, title);
  }

  public ULCTitledBorder(ULCAbstractBorder border, String title)
  {
    this.border = border;
    this.title = title;
  }

  public ULCAbstractBorder getBorder()
  {
    return border;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public Color getTitleColor()
  {
    return titleColor;
  }

  public void setTitleColor(Color titleColor)
  {
    this.titleColor = titleColor;
  }

  public Font getTitleFont()
  {
    return titleFont;
  }

  public void setTitleFont(Font titleFont)
  {
    this.titleFont = titleFont;
  }
}
