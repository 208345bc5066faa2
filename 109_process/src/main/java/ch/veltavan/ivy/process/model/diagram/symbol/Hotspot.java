package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

interface Hotspot {

  Hotspot CENTER = size -> PositionDelta.NO_DELTA;
  /**
   * A width of 80 gives a delta of (-40, 0).
   */
  Hotspot RIGHT = size -> new PositionDelta(-size.getWidth() / 2, 0);

  /**
   * Calculate the symbol hotspot based on the specified symbol size.
   *
   * @param size Symbol size which basic hotspots uses.
   * @return The delta position from the specified position which defines the symbol hotspot.
   */
  PositionDelta hotspot(Size size);
}
