/*
 * Reads one lane's entry from the swimlane arrays and lists of an ElementInfoAccess, using the
 * lane's position as the index into each. A missing label becomes an empty name, and a type string
 * that matches no SwimlaneType becomes LANE.
 */
package ch.veltavan.ivy.process.acl.diagram.lane;

import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.model.diagram.lane.SwimlaneType;

import java.util.Optional;

/**
 * Makes access to the {@link ElementInfoAccess} easier.
 */
class ElementInfoLaneEntryWrapper {

  private int laneIndex;
  private ElementInfoAccess _info;

  ElementInfoLaneEntryWrapper(ElementInfoAccess info, int laneIndex) {
    this._info = info;
    this.laneIndex = laneIndex;
  }

  int getIndex() {
    return laneIndex;
  }

  String getName() {
    return safeGet(_info.getSwimlaneLabels()).orElse("");
  }

  /**
   * Returns empty rather than indexing past the array end, so a lane with no label entry gets no
   * exception.
   */
  private <T> Optional<T> safeGet(T[] items) {
    if (laneIndex >= items.length) {
      return Optional.empty();
    }
    return Optional.of(items[laneIndex]);
  }

  int getSizeInPx() {
    return _info.getSwimlaneSizes()[laneIndex];
  }

  int getSpaceBeforeInPx() {
    return _info.getSwimlaneSpaceBefores().get(laneIndex);
  }

  SwimlaneType getType() {
    var laneTypeString = _info.getSwimlaneTypes().get(laneIndex);
    try {
      return SwimlaneType.valueOf(laneTypeString);
    } catch (IllegalArgumentException ex) {
      return SwimlaneType.LANE;
    }
  }

}
