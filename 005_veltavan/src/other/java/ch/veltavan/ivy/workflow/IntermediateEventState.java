/*
 * Lists the persisted states of an intermediate event, each tied to a fixed integer code that
 * intValue exposes and valueOf(int) maps back.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

@PublicAPI
public enum IntermediateEventState implements IPersistentEnumeration {
  @PublicAPI
  WAITING(0),
  @PublicAPI
  PENDING(1),
  @PublicAPI
  PROCESSED(2),
  @PublicAPI
  TIMEOUTED(3),
  @PublicAPI
  TIMEOUTED_AND_PROCESSED(4),
  @PublicAPI
  CANCELED(5);

  private final int value;

  private IntermediateEventState(int _value) {
    value = _value;
  }

  @Override
  public int intValue() {
    return value;
  }

  /**
   * Scans all six constants; an unknown code such as 6 or -1 yields null.
   */
  public static IntermediateEventState valueOf(int value) {
    for (IntermediateEventState state : values()) {
      if (state.intValue() == value) {
        return state;
      }
    }
    return null;
  }
}
