/*
 * Visual attributes of a diagram node: position, size, symbol, label offset, gate feet and
 * transparency. Each attribute may link to a successor attribute, and any unset symbol, size, foot
 * or label position is taken from that successor. The chain ends at the shared default attribute,
 * which carries a blank task symbol and the 16 by 16 default size. The stored position is the
 * node's centre, and the top-left corner and bounds are derived from it and the effective size.
 * newVisualAttr builds on this by making a fresh attribute whose successor is this one, so it
 * inherits everything until overridden.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.symbol.BaseSymbol;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.log.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NodeVisualAttr extends VisualAttr
{
  private static final Logger LOGGER = Logger.getPackageLogger(NodeVisualAttr.class);
  public static final Position DEFAULT_POSITION = new Position(0, 0);
  public static final Size DEFAULT_SIZE = new Size(16, 16);
  /**
   * Created with a null successor, so it ends every chain; DEFAULT_POSITION and DEFAULT_SIZE are
   * declared above it and are already set when it is built.
   */
  private static final NodeVisualAttr DEFAULT_ATTR = new NodeVisualAttr(null);
  private static final Symbol NO_SYMBOL = new Symbol("", BaseSymbol.TASK, Decorator.NO_DECORATOR);
  private NodeVisualAttr successor;
  private Symbol symbol;
  /**
   * Keyed by gate field; insertion order is kept, so footKeys yields gates in the order they were
   * first added.
   */
  private Map<ZField, PositionDelta> feet = new LinkedHashMap<ZField, PositionDelta>(4);
  private Position position = DEFAULT_POSITION;
  private Size size;
  private PositionDelta relativeLabelPosition;
  /**
   * Values at or above T_TRANSPARENT count as transparent in isTransparent.
   */
  private int transparent = T_ICON;

  public static final int T_ICON = 0; // non transparent with "tracks" (nodes)
  public static final int T_TRANSPARENT = 1; // everything transparent

  static
  {
    // Done here rather than in the initializer because NO_SYMBOL is declared after DEFAULT_ATTR
    // and is still null when DEFAULT_ATTR is constructed.
    DEFAULT_ATTR.setSymbol(NO_SYMBOL);
  }

  public NodeVisualAttr()
  {
    // New attributes inherit the blank task symbol and default size through DEFAULT_ATTR.
    this(DEFAULT_ATTR);
  }

  public NodeVisualAttr(NodeVisualAttr successor)
  {
    this.successor = successor;
    this.setStyle("");
  }

  protected VisualAttr successor()
  {
    return successor;
  }

  @Override
  public String toString()
  {
    return "NodeVisualAttr(" + position + size + ")";
  }

  @Override
  void acceptVisualFieldVisitor(VisualFieldVisitor visitor, ZField field)
  {
    visitor.visitVisibleNode(field, this);
  }

  @Override
  public NodeVisualAttr cloneWithMap(Map<ZField, ZField> gateMap)
  {
    // Position, size, label offset and foot values are shared by reference; only the foot keys
    // change, each gate mapped through gateMap to its counterpart.
    NodeVisualAttr result = (NodeVisualAttr) super.cloneWithMap(gateMap);
    // Now we clone the fields
    result.position = this.position;
    result.size = this.size;
    if (this.relativeLabelPosition != null)
    {
      result.relativeLabelPosition = this.relativeLabelPosition;
    }
    Map<ZField, PositionDelta> newFeet = new LinkedHashMap<ZField, PositionDelta>(4);
    for (Map.Entry<ZField, PositionDelta> entry : feet.entrySet())
    {
      newFeet.put(entry.getKey().applyMap(gateMap), entry.getValue());
    }
    result.feet = newFeet;

    return result;
  }

  @Override
  public NodeVisualAttr newVisualAttr()
  {
    return new NodeVisualAttr(this);
  }

  @Override
  public Symbol getExplicitSetSymbolOrNull()
  {
    // Returns only this attribute's own symbol, ignoring the successor chain that getSymbol walks.
    return symbol;
  }

  /**
   * What symbol will be painted for the node?
   *
   * @return a symbol
   */
  @Override
  public Symbol getSymbol()
  {
    // Walks the chain until some attribute has a symbol; null only if the chain ends without one.
    Symbol result = getExplicitSetSymbolOrNull();
    if (result != null)
    {
      return result;
    }
    if (successor() != null)
    {
      return ((NodeVisualAttr) successor()).getSymbol();
    }
    return null;
  }

  @Override
  public void setSymbol(Symbol symbol)
  {
    this.symbol = symbol;
  }

  /**
   * Iterate over hot spots.
   *
   * @return hot spot iterator
   */
  @Override
  public Iterator<ZField> footKeys()
  {
    // Covers only feet stored on this attribute, not those a successor would supply through
    // getFoot.
    return feet.keySet().iterator();
  }

  /**
   * Get one particular foot
   *
   * @param key
   * @return the foot for a key or null
   */
  @Override
  public final PositionDelta getFootOrNull(ZField key)
  {
    return feet.get(key);
  }

  @Override
  public PositionDelta getFoot(ZField key)
  {
    // Own foot first, then the successor chain; null when no attribute in the chain has one for
    // this key.
    PositionDelta result = getFootOrNull(key);
    if (result != null)
    {
      return result;
    }
    if (successor() != null)
    {
      return ((NodeVisualAttr) successor()).getFoot(key);
    }
    return null;
  }

  @Override
  public void putFoot(ZField key, PositionDelta foot)
  {
    // A null foot removes the key; a non-null foot is stored only if the key's class allows it,
    // otherwise it is logged and dropped.
    if (foot == null)
    {
      feet.remove(key);
    }
    else if (key.getZClass().isLegalFootKey())
    {
      feet.put(key, foot);
    }
    else
    {
      LOGGER.warn("attempt to put a foot with an illegal key");
    }
  }

  @Override
  public Position position()
  {
    return position;
  }

  @Override
  public void position(Position pos)
  {
    position = pos;
  }

  /**
   * What the view wants the label to be relative (to the node)
   *
   * @return a relative position
   */
  @Override
  public PositionDelta getRelativeLabelPosition()
  {
    if (relativeLabelPosition != null)
    {
      return relativeLabelPosition;
    }
    if (successor() != null)
    {
      return ((NodeVisualAttr) successor()).getRelativeLabelPosition();
    }
    // At the chain end the offset is built from the size and cached in the field: for the default
    // 16 by 16 size it is (16, 26).
    Size s = getSize();
    relativeLabelPosition = new PositionDelta(s.width, s.height + 10);;
    return relativeLabelPosition;
  }

  public void setRelativeLabelPosition(PositionDelta pos)
  {
    relativeLabelPosition = pos;
  }

  /**
   * The size of the view.
   *
   * @return the size
   */
  @Override
  public Size getSize()
  {
    // Own size, else the successor's, else DEFAULT_SIZE, so the result is never null.
    if (size != null)
    {
      return size;
    }
    if (successor() != null)
    {
      return ((NodeVisualAttr) successor()).getSize();
    }
    return DEFAULT_SIZE;
  }

  @Override
  public void setSize(Size size)
  {
    this.size = size;
  }

  /**
   * Just the size and position.
   *
   * @return a rectangle
   */
  @Override
  public Bounds getBounds()
  {
    Position pos = getTopLeftPosition();
    Size s = getSize();
    return new Bounds(pos, s);
  }

  /**
   * @return true if the node is transparent
   */
  @Override
  public boolean isTransparent()
  {
    // Any raw value of 1 or more counts as transparent; 0 (T_ICON) does not.
    if (transparent >= T_TRANSPARENT)
    {
      return true;
    }
    return false;
  }

  @Override
  public int getRawTransparency()
  {
    return transparent;
  }

  @Override
  void setRawTransparency(int t)
  {
    transparent = t;
  }

  @Override
  public Position getTopLeftPosition()
  {
    // Position holds the centre, so it is shifted by an offset derived from the effective size to
    // reach the corner.
    PositionDelta delta = PositionDelta.centerToTopLeft(getSize());
    return position.shift(delta);
  }

  public NodeVisualAttr getSuccessor()
  {
    return successor;
  }

  public void setSuccessor(NodeVisualAttr successor)
  {
    this.successor = successor;
  }

}
