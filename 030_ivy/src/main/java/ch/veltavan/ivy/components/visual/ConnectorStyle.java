/*
 * Maps a numeric arc style index to a connector colour from a fixed table of sixteen styles. Index
 * 0 uses the theme foreground colour and the rest use fixed RGB colours. Lookups accept an int or
 * its text form. Any index outside the table falls back to index 0 with a warning instead of
 * failing. Equality depends only on the themed colour, so two styles built from equal colours are
 * interchangeable.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.process.model.diagram.symbol.ThemedColor;
import ch.veltavan.ivy.process.model.diagram.value.Color;
import ch.veltavan.log.Logger;

public class ConnectorStyle {
  private static final Logger LOGGER = Logger.getLogger(ConnectorStyle.class);
  private final ThemedColor arcColor;

  /**
   * Order matters: the position in this array is the stored style number, and ArcVisualAttr's
   * default style "0" resolves to the first entry.
   */
  private static final ConnectorStyle[] DEFAULT_ARC_STYLES = new ConnectorStyle[] {
    new ConnectorStyle(ThemedColor.FOREGROUND),
    new ConnectorStyle(ThemedColor.fromColor(Color.GRAY)),
    new ConnectorStyle(ThemedColor.fromColor(new Color(128, 128, 255))),
    new ConnectorStyle(ThemedColor.fromColor(Color.RED)),
    new ConnectorStyle(ThemedColor.fromColor(Color.YELLOW)),
    new ConnectorStyle(ThemedColor.fromColor(Color.ORANGE)),
    new ConnectorStyle(ThemedColor.fromColor(new Color(0, 128, 0))),
    new ConnectorStyle(ThemedColor.fromColor(Color.MAGENTA)),
    new ConnectorStyle(ThemedColor.fromColor(Color.WHITE)),

    new ConnectorStyle(ThemedColor.fromColor(new Color(141, 202, 245))),
    new ConnectorStyle(ThemedColor.fromColor(new Color(164, 221, 164))),
    new ConnectorStyle(ThemedColor.fromColor(new Color(246, 162, 162))),
    new ConnectorStyle(ThemedColor.fromColor(new Color(240, 247, 176))),
    new ConnectorStyle(ThemedColor.fromColor(new Color(240, 215, 224))),
    new ConnectorStyle(ThemedColor.fromColor(new Color(192, 192, 192))),
    new ConnectorStyle(ThemedColor.fromColor(Color.BLACK)),
  };

  public ConnectorStyle(ThemedColor c)
  {
    this.arcColor = c;
  }

  public Color getColor()
  {
    return this.arcColor.toColor();
  }

  @Override
  public boolean equals(Object obj)
  {
    // The class check rejects subclasses as well as null before the cast below.
    if ((obj == null) || obj.getClass() != this.getClass())
    {
      return false;
    }
    if (this == obj)
    {
      return true;
    }
    return arcColor.equals(((ConnectorStyle) obj).arcColor);
  }

  @Override
  public int hashCode()
  {
    // Derived only from arcColor, so it stays consistent with equals.
    return arcColor.hashCode() * 7123;
  }

  public static final int getMaxArcStyle()
  {
    // The highest valid index, 15 for the sixteen entries.
    return DEFAULT_ARC_STYLES.length - 1;
  }

  /**
   * Same as {@link #getArcStyle(int)} with the index given as text.
   */
  public static final ConnectorStyle getArcStyle(String index)
  {
    // Text that is not a number throws NumberFormatException here, outside the fallback below.
    int idx = Integer.parseInt(index);
    return getArcStyle(idx);
  }

  public static final ConnectorStyle getArcStyle(int index)
  {
    try
    {
      // A negative index or one above getMaxArcStyle throws, and the catch turns that into the
      // default style, e.g. 20 yields entry 0.
      return DEFAULT_ARC_STYLES[index];
    }
    catch (Exception ex)
    {
      LOGGER.warn("arc style out of bounds (" + index + "). fallback to default style.");
      return DEFAULT_ARC_STYLES[0];
    }
  }

}
