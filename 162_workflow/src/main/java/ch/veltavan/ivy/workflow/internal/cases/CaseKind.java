/*
 * Persistent enumeration of case kinds, each stored as a fixed int. valueOf(int) maps a stored
 * number back by scanning the constants and returns null for an unknown number: 2 gives SUB, 5
 * gives null.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

public enum CaseKind implements IPersistentEnumeration
{
  INITIAL(0),
  BUSINESS(1),
  SUB(2);
  
  private int value;

  CaseKind(int value)
  {
    this.value = value;
  }

  @Override
  public int intValue()
  {
    return value;
  }
  
  public static CaseKind valueOf(int value)
  {
    for (CaseKind caseKind : values())
    {
      if (caseKind.intValue() == value)
      {
        return caseKind;
      }
    }
    return null;
  }
}
