package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

/**
 * Specification of element kinds for a task
 */
@PublicAPI
public enum TaskElementKind implements IPersistentEnumeration {
  /**
   * Start element of a sub process
   */
  @PublicAPI
  PROCESS_START(0),
  /**
   * End element of a sub process
   */
  @PublicAPI
  PROCESS_END(1),
  /**
   * SwitchElement
   */
  @PublicAPI
  TASK_SWITCH(2),
  /**
   * Start element of a timed task
   */
  @PublicAPI
  EXPIRY_TASK_START(3),
  /**
   * An intermediate event was fired.
   */
  @PublicAPI
  INTERMEDIATE_EVENT(4),
  /**
   * This task element represents the process start at a web service process.
   */
  @PublicAPI
  WSPROCESS_START(5);

  /**
   * This is the persisted code and is kept separate from ordinal(), even though the two currently
   * match.
   */
  private final int value;

  private TaskElementKind(int value) {
    this.value = value;
  }

  @Override
  public int intValue() {
    return value;
  }

  /**
   * Returns the kind for the specified value.
   *
   * @param value the value to lookup.
   * @return kind for specified value or null
   */
  public static TaskElementKind valueOf(int value) {
    // The int codes are persisted. For example, valueOf(5) gives WSPROCESS_START, while valueOf(6)
    // or any other unknown code gives null.
    for (TaskElementKind kind : values()) {
      if (kind.intValue() == value) {
        return kind;
      }
    }
    return null;
  }
}
