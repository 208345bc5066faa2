/*
 * Delivery states, each persisted as the fixed integer returned by intValue(), so stored codes
 * depend on these numbers.
 */
package ch.veltavan.ivy.notification.delivery;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

public enum DeliveryState implements IPersistentEnumeration {
  PENDING(1),
  ERROR(2),
  DELIVERED(3);

  private final int value;

  DeliveryState(int value) {
    this.value = value;
  }

  @Override
  public int intValue() {
    return this.value;
  }
}
