/*
 * Keeps a fixed palette of sixteen arc colours and hands out its entries by index, given either as
 * an int or as a decimal string. Styles compare by colour alone, so a new ArcStyle built with a
 * palette colour equals that palette entry. An invalid index falls back to the first entry, after
 * failing an assertion when assertions are enabled.
 */
package ch.veltavan.ivy.components.visual;

import java.awt.Color;

public class ArcStyle
{

  /**
   * The black initializer is always replaced, because the only constructor assigns the given
   * colour.
   */
  private Color arcColor = Color.black;
  private static final ArcStyle[] DEFAULT_ARC_STYLES = { new ArcStyle(Color.DARK_GRAY),
                                                         new ArcStyle(Color.gray),
                                                         new ArcStyle(new Color(128, 128, 255)),
                                                         new ArcStyle(Color.red),
                                                         new ArcStyle(Color.yellow),
                                                         new ArcStyle(Color.orange),
                                                         new ArcStyle(new Color(0, 128, 0)),
                                                         new ArcStyle(Color.magenta),
                                                         new ArcStyle(Color.white),
                                                         new ArcStyle(new Color(141, 202, 245)),
                                                         new ArcStyle(new Color(164, 221, 164)),
                                                         new ArcStyle(new Color(246, 162, 162)),
                                                         new ArcStyle(new Color(240, 247, 176)),
                                                         new ArcStyle(new Color(240, 215, 224)),
                                                         new ArcStyle(new Color(192, 192, 192)),
                                                         new ArcStyle(Color.black)};

  public ArcStyle(Color c)
  {
    arcColor = c;
  }

  public Color getColor()
  {
    return arcColor;
  }

  public boolean equals(Object obj)
  {
    // The classes must match exactly, so an instance of a subclass never equals an ArcStyle.
    if (!(obj != null && obj.getClass() == this.getClass()))
      return false;
    return this.arcColor.equals(((ArcStyle) obj).arcColor);
  }

  public int hashCode()
  {
    // Hashing only the colour keeps hashCode consistent with equals.
    return this.arcColor.hashCode() * 7123;
  }

  public static final int getMaxArcStyle()
  {
    // This is the highest valid index, 15, not the number of entries.
    return DEFAULT_ARC_STYLES.length - 1;
  }

  public static final ArcStyle getArcStyle(String index)
  {
    try
    {
      // A string that does not parse, null included, and an index outside 0..15 both end in the
      // catch. For example, "3" gives red, while "16" and "x" both give the dark gray entry.
      int idx = Integer.parseInt(index);
      return DEFAULT_ARC_STYLES[idx];
    }
    catch (Exception ex)
    {
      assert false : "Arc style out of bounds";
      return DEFAULT_ARC_STYLES[0];
    }
  }

  public static final ArcStyle getArcStyle(int index)
  {
    try
    {
      // Negative indices also throw here and fall back to entry 0.
      return DEFAULT_ARC_STYLES[index];
    }
    catch (Exception ex)
    {
      assert false : "Arc style out of bounds";
      return DEFAULT_ARC_STYLES[0];
    }
  }

}
