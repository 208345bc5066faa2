package ch.veltavan.anything;

import ch.veltavan.util.IvyException;

/**
 * Exception which is used if a new slot is created with the name of an existing slot.
 */
public class SlotNameAlreadyExistsException extends IvyException {
  private static final long serialVersionUID = 1L;

  /**
   * Constructs a new instance for the given slot name.
   *
   * @param slotName The name of the already existing slot
   */
  public SlotNameAlreadyExistsException(String slotName) {
    // The name is appended as given; a null name shows as "null".
    super("Slot name already exists: " + slotName);
  }
}
