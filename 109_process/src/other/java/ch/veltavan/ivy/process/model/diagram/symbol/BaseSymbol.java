package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

/**
 * Symbols which determine the border of an element
 */
public enum BaseSymbol {

  /**
   * Each symbol combines a hotspot offset, the border shape used to find where connections meet
   * it, and whether it may carry a decorator.
   */
  EVENT(Hotspot.CENTER, SymbolBorder.ELLIPSE, DecoratorType.NORMAL),
  TASK(Hotspot.CENTER, SymbolBorder.RECTANGLE, DecoratorType.NORMAL),
  CALL(Hotspot.CENTER, SymbolBorder.RECTANGLE, DecoratorType.NORMAL),
  EMBEDDED(Hotspot.CENTER, SymbolBorder.RECTANGLE, DecoratorType.NORMAL),
  GATEWAY(Hotspot.CENTER, SymbolBorder.RHOMBUS, DecoratorType.NORMAL),
  /**
   * NOTE is the only symbol whose hotspot is off center. NOTE, POOL and GATE never take a
   * decorator.
   */
  NOTE(Hotspot.RIGHT, SymbolBorder.RECTANGLE, DecoratorType.NO),
  POOL(Hotspot.CENTER, SymbolBorder.RECTANGLE, DecoratorType.NO),
  GATE(Hotspot.CENTER, SymbolBorder.RECTANGLE, DecoratorType.NO);

  private final Hotspot hotspot;
  private final SymbolBorder border;
  private final DecoratorType decoratorType;

  private enum DecoratorType {NORMAL, NO}

  BaseSymbol(Hotspot hotspot, SymbolBorder border, DecoratorType decoratorType) {
    this.hotspot = hotspot;
    this.border = border;
    this.decoratorType = decoratorType;
  }

  /**
   * Calculate the border intersection the specified symbol bounds according to the specified external
   * position.
   *
   * @param externalPosition the external position
   * @param symbolBounds the symbol bounds
   * @return the position on the border of the symbol which intersects with the line from the center to
   *         the specified external position
   */
  public Position getBorderPosition(Position externalPosition, Bounds symbolBounds) {
    // The hotspot offset is computed from the bounds size. For CENTER it is always zero.
    PositionDelta hs = hotspot.hotspot(symbolBounds.getSize());
    return border.getBorderPosition(symbolBounds, externalPosition, hs);
  }

  /**
   * Calculates the absolute hotspot position.
   *
   * @return the absolute hot spot of a symbol with the specified rectangle.
   */
  public Position hotspot(Bounds bounds) {
    // Example: bounds 100 wide centered at (50,20) give (50,20) for CENTER and (0,20) for RIGHT,
    // because RIGHT shifts by minus half the width.
    Position centerPosition = bounds.getCenter();
    PositionDelta deltaHotspot = hotspot.hotspot(bounds.getSize());
    return centerPosition.shift(deltaHotspot);
  }

  boolean canHaveDecorator() {
    if (this.decoratorType != DecoratorType.NO) {
      return true;
    }
    return false;
  }

}
