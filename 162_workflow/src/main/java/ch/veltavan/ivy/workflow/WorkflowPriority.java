package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

/**
 * <p>
 * The WorkflowPriority enum defines the available task priorities.
 * </p>
 */
@PublicAPI
public enum WorkflowPriority implements IPersistentEnumeration
{
  /**
   * Known as Critical, the highest possible priority.
   */
  @PublicAPI
  EXCEPTION(0),
  /**
   * Known as Very High.
   */
  @PublicAPI
  HIGH(1),
  /**
   * Known as Medium.
   */
  @PublicAPI
  NORMAL(2),
  /**
   * Known as Very Low.
   */
  @PublicAPI
  LOW(3);

  /**
   * Lower code means more urgent: 0 is EXCEPTION (highest) and 3 is LOW.
   */
  private final int value;

  WorkflowPriority(int _value)
  {
    this.value = _value;
  }

  @Override
  public int intValue()
  {
    return value;
  }

  /**
   * Returns null for any code outside 0 to 3.
   */
  public static WorkflowPriority valueOf(int integerValue)
  {
    for (WorkflowPriority wfPriority : values())
    {
      if (wfPriority.intValue() == integerValue)
      {
        return wfPriority;
      }
    }
    return null;
  }
}
