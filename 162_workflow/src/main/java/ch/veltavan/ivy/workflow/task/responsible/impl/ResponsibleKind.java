package ch.veltavan.ivy.workflow.task.responsible.impl;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

import java.util.Arrays;

/**
 * <em>***THIS IS AN INTERNAL IMPLEMENTATION CLASS! DO NOT USE! API MAY BREAK WITHOUT NOTICE!***</em>
 */
public enum ResponsibleKind implements IPersistentEnumeration {
  /**
   * The numbers are stored and filtered on in the kind column; changing one detaches existing
   * rows.
   */
  CURRENT(1),
  ORIGINAL(2),
  EXPIRY(3);
  
  private final int value;

  private ResponsibleKind(int value) {
    this.value = value;
  }

  @Override
  public int intValue() {
    return value;
  }
  
  /**
   * Unknown numbers give null.
   */
  public static ResponsibleKind valueOf(int value) {
    return Arrays.stream(values())
            .filter(state -> state.intValue() == value)
            .findAny()
            .orElse(null);
  }

}
