/*
 * Holds the visual attributes shared by every ZField: a colour style string with a lazily parsed
 * ColorStyle cache, a visitor hook that reports the field as invisible, shallow cloning, and stub
 * accessors for arc, icon and node geometry. Most stubs throw WrongClassException naming the
 * unsupported feature, while footKeys returns an empty iterator and putFoot and the position
 * setter do nothing. getDimension and setDimension convert between Size and java.awt.Dimension
 * through getSize and setSize, so they work only where those two are supported.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.exception.WrongClassException;
import ch.veltavan.ivy.process.model.diagram.symbol.ColorStyle;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.util.collections.EmptyEnumeration;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VisualAttr implements Cloneable
{
  private String style;
  /**
   * Cache derived from style; null means not yet computed, and setStyle resets it.
   */
  private ColorStyle colorStyle;

  public ColorStyle getColorStyle()
  {
    if (colorStyle != null)
    {
      return colorStyle;
    }
    // A null or blank style falls back to the default style; either result is stored, so later
    // calls return the same object until setStyle is called.
    if (StringUtils.isNotBlank(this.style))
    {
      colorStyle = ColorStyle.fromString(this.style);
    }
    else
    {
      colorStyle = ColorStyle.defaultStyle();
    }
    return colorStyle;
  }

  public String getStyle()
  {
    return style;
  }

  public void setStyle(String newStyle)
  {
    this.style = newStyle;
    // Clearing the cache makes the next getColorStyle parse the new style.
    this.colorStyle = null;
  }

  @Override
  public String toString()
  {
    return "VisualAttr";
  }

  /**
   * Target of the double dispatch in VisualFieldVisitor.visitZField; a plain attribute routes the
   * field to visitInvisibleField.
   */
  void acceptVisualFieldVisitor(VisualFieldVisitor visitor, ZField field)
  {
    visitor.visitInvisibleField(field);
  }

  public VisualAttr newVisualAttr()
  {
    try
    {
      // Object.clone gives a shallow copy that shares style and the cached ColorStyle with this
      // instance.
      return (VisualAttr) super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      return null;
    }
  }

  public VisualAttr cloneWithMap(Map<ZField, ZField> gateMap)
  {
    try
    {
      // The map argument is not read; the result is the same shallow copy that newVisualAttr
      // gives.
      return (VisualAttr) super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      return null;
    }
  }

  // Arc stub methods.
  public Iterator<ZField> footKeys()
  {
    // An empty iterator, so a loop over the feet of a plain attribute runs zero times.
    return EmptyEnumeration.instance();
  }

  // Icon stub methods.
  public Symbol getExplicitSetSymbolOrNull()
  {
    throw new WrongClassException(this + " does not support icons");
  }

  public Symbol getSymbol()
  {
    throw new WrongClassException(this + " does not support icons");
  }

  public void setSymbol(Symbol icon)
  {
    throw new WrongClassException(this + " does not support icons");
  }

  public PositionDelta getFootOrNull(ZField key)
  {
    throw new WrongClassException(this + " does not support feet(get)");
  }

  public PositionDelta getFoot(ZField key)
  {
    throw new WrongClassException(this + " does not support feet(get)");
  }

  /**
   * Storing a foot is a silent no-op here, while reading one throws, so ZFFieldFootCommand on such
   * a field changes nothing.
   */
  public void putFoot(ZField key, PositionDelta foot)
  {
  }

  // Node stub methods.
  public Position position()
  {
    throw new WrongClassException(this + " does not support position");
  }

  /**
   * Setting a position is ignored here, although reading one throws.
   */
  public void position(Position pos)
  {
  }

  public PositionDelta getRelativeLabelPosition()
  {
    throw new WrongClassException(this + " does not support label position");
  }

  public Size getSize()
  {
    throw new WrongClassException(this + " does not support dimension");
  }

  void setSize(Size dim)
  {
    throw new WrongClassException(this + " does not support zoom");
  }

  public Dimension getDimension()
  {
    // getSize throws on a plain attribute, so this works only where a subclass supplies a size;
    // for example, a Size of 30 by 20 becomes Dimension(30, 20).
    Size size = getSize();
    return new Dimension(size.getWidth(), size.getHeight());
  }

  void setDimension(Dimension dim)
  {
    setSize(new Size(dim.width, dim.height));
  }

  public Bounds getBounds()
  {
    throw new WrongClassException(this + " does not support shape");
  }

  public boolean isTransparent()
  {
    throw new WrongClassException(this + " does not support transparency");
  }

  public int getRawTransparency()
  {
    throw new WrongClassException(this + " does not support transparency");
  }

  void setRawTransparency(int transparency)
  {
    throw new WrongClassException(this + " does not support transparency");
  }

  public Position getTopLeftPosition()
  {
    throw new WrongClassException(this + " does not support position");
  }
}
