/*
 * Persisted kinds of a case, each stored as its int code.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

public enum CaseKind implements IPersistentEnumeration
{
	INITIAL(0),
	BUSINESS(1),
	SUB(2);

  private final int value;

  private CaseKind(int value)
  {
    this.value = value;
  }

  @Override
  public int intValue()
  {
    return value;
  }

	/**
	 * Reverse lookup of a stored code by linear scan; an unknown code such as 3 yields null, not
	 * an exception.
	 */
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
