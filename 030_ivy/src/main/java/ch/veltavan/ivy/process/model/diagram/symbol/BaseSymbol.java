package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

/**
 * Each symbol kind fixes three traits: where its hotspot sits, the outline shape used to end
 * connector lines, and how large a decorator it takes. Symbols of the same kind share all three.
 */
public enum BaseSymbol
{
  /**
   * A circle symbol with a small decorator in the center; used for: process start / end, 
   * boundary-, intermediate event
   */
  START_EVENT       (                Hotspot.CENTER, SymbolBorder.ELLIPSE, DecoratorType.SMALL),
  END_EVENT         (                Hotspot.CENTER, SymbolBorder.ELLIPSE, DecoratorType.SMALL),
  BOUNDARY_EVENT    (                Hotspot.CENTER, SymbolBorder.ELLIPSE, DecoratorType.SMALL),
  INTERMEDIATE_EVENT(                Hotspot.CENTER, SymbolBorder.ELLIPSE, DecoratorType.SMALL),
  /** Any event, as the schema-based process model names it: a circle with a normal decorator. */
  EVENT(                             Hotspot.CENTER, SymbolBorder.ELLIPSE, DecoratorType.NORMAL),
  
  /**
   * A rectangle symbol with normal decorator in the center; used for: normal process step,
   * call step, sub program
   */
  TASK(                              Hotspot.CENTER, SymbolBorder.RECTANGLE, DecoratorType.NORMAL),
  CALL(                              Hotspot.CENTER, SymbolBorder.RECTANGLE, DecoratorType.NORMAL),
  EMBEDDED(                          Hotspot.CENTER, SymbolBorder.RECTANGLE, DecoratorType.NORMAL),
  
  /**
   * A diamond symbol with small decorator in the center; used for: gateway
   */
  GATEWAY(                           Hotspot.CENTER, SymbolBorder.RHOMBUS, DecoratorType.SMALL),

  /**
   * A rectangle symbol at right; used for annotation symbol, lane 
   * (lane is a pool in horizontal orientation)
   */
  NOTE(                              Hotspot.RIGHT,  SymbolBorder.RECTANGLE, DecoratorType.NO),
  /**
   * POOL and GATE differ from NOTE only in the hotspot. All three take no decorator.
   */
  POOL(                              Hotspot.CENTER, SymbolBorder.RECTANGLE, DecoratorType.NO),
  GATE(                              Hotspot.CENTER, SymbolBorder.RECTANGLE, DecoratorType.NO);
    
  private final Hotspot hotspot;
  private final SymbolBorder border;
  private final DecoratorType decoratorType;
  
  private enum DecoratorType
  {
    NORMAL, SMALL, NO
  };

  private BaseSymbol(Hotspot hotspot, SymbolBorder border, DecoratorType decoratorType)
  {
    this.hotspot = hotspot;
    this.border = border;
    this.decoratorType = decoratorType;
  }

  /**
   * @param otherPosition another position nearby the symbol
   * @param symbolBounds the symbol frame on the diagram
   * @return the position of the outer border of a symbol in a diagram frame that is closest to an 
   *         other position (from 1st parameter)
   */
  public Position getBorderPosition(Position otherPosition, Bounds symbolBounds)
  {
    // The hotspot offset depends on the symbol size, so it is recomputed from the bounds on each
    // call instead of being cached.
    PositionDelta hs = hotspot.hotspot(symbolBounds.getSize());
    Position position = border.getBorderPosition(symbolBounds, otherPosition, hs);
    return position;
  }

  /**
   * Absolute hotspot on the diagram: the bounds center shifted by the size-dependent offset of
   * this kind.
   */
  public Position hotspot(Bounds bounds)
  {
    Position centerPosition = bounds.getCenter();
    PositionDelta deltaHotspot = hotspot.hotspot(bounds.getSize());
    return centerPosition.shift(deltaHotspot);
  }

  /**
   * True only for SMALL. Both NORMAL and NO give false, so false does not mean a decorator is
   * drawn.
   */
  public boolean needsSmallDecorator()
  {
    if (decoratorType == DecoratorType.SMALL)
    {
      return true;
    }
    return false;
  }

  /**
   * NOTE, POOL and GATE are the only kinds that return false here.
   */
  boolean canHaveDecorator()
  {
    if (decoratorType != DecoratorType.NO)
    {
      return true;
    }
    return false;
  }
  
  
}
