package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;

import java.net.URI;
import java.util.Optional;

/**
 * Abstraction for Shape symbol information
 *
 */
public interface DiagramShapeSymbol
{

  /**
   * The symbol associated with a shape
   * @return the symbol
   */
  Symbol getSymbol();
  
  /**
   * The standard symbol for the element connected to a shape.
   * Like for the macro or standard task
   * @return the standard symbol of the shape
   */
  Symbol getStandardElementSymbol();

  /**
   * The combined standard symbol of a element group.
   * Like for parallel start, timeout event, timer event, message event etc.
   * @return the combined symbol
   */
  Symbol getStandardElementTypeSymbol();

  /**
   * Symbol uri specific for this shape element.
   * A symbol is only available if one was assigned
   * before
   * @return the symbol of this shape
   */
  Optional<URI> getCustomIcon();

}
