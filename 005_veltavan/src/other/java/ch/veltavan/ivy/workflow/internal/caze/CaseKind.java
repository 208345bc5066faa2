/*
 * Case kinds stored as fixed integer codes: INITIAL is 0, BUSINESS is 1 and SUB is 2.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

public enum CaseKind implements IPersistentEnumeration {

  INITIAL(0),
  BUSINESS(1),
  SUB(2);

  private final int value;

  private CaseKind(int value) {
    this.value = value;
  }

  @Override
  public int intValue() {
    return value;
  }

  /**
   * Linear search over values(); an unknown code such as 3 returns null rather than throwing.
   */
  public static CaseKind valueOf(int value) {
    for(CaseKind caseKind : values()) {
      if(caseKind.intValue() == value) {
        return caseKind;
      }
    }
    return null;
  }
}
