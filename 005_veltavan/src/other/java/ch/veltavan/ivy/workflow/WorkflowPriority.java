package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

/**
 * Gives the defined priority when executing timer or time-out activities.
 * The higher the priority, the higher are the chances to
 * get processed early. <p/>
 *
 * Priority means the order of processing instance actions
 * and is not used to define the urgency or impact of
 * a business case.
 */
@PublicAPI
public enum WorkflowPriority implements IPersistentEnumeration
{
  /** Used for cases and tasks only in case of exceptions. */
  @PublicAPI
  EXCEPTION(0),

  /** Suitable for cases and tasks that require special attention, marked as urgent. */
  @PublicAPI
  HIGH(1),

  /** Mostly used priority for cases and tasks. */
  @PublicAPI
  NORMAL(2),

  /** The lowest priority, when a business case is not time-critical.*/
  @PublicAPI
  LOW(3);

  /**
   * A smaller number means a higher priority: EXCEPTION is 0 and LOW is 3. Sorting ascending by
   * intValue therefore puts the most urgent first. Declaration order currently matches this.
   */
  private final int value;

  private WorkflowPriority(int _value)
  {
    value = _value;
  }

  @Override
  public int intValue()
  {
    return value;
  }

  /**
   * @return the priority as a enum
   */
  public static WorkflowPriority valueOf(int value)
  {
    // This returns null for codes outside 0 to 3 instead of throwing.
    for (WorkflowPriority wfPriority : values())
    {
      if (wfPriority.intValue() == value)
      {
        return wfPriority;
      }
    }
    return null;
  }
}
