/*
 * Names a task by its link name without the ".ivp" extension. A task cut from its gateway is
 * marked by appending ".off", so its config can be kept.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.api.API;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Represents a task.
 *
 */
public record TaskIdentifier(String taskIdentifier) implements Comparable<TaskIdentifier> {
  private static final String IVP_EXTENSION = ".ivp";
  private static final String DISCONNECTED_MARKER = ".off";

  public static TaskIdentifier TASK_A = new TaskIdentifier("TaskA");

  public static TaskIdentifier createFromLinkName(String taskIdentifierWithIvpExtension) {
    // "TaskA.ivp" becomes "TaskA", and a name without ".ivp" is kept whole.
    return new TaskIdentifier(StringUtils.substringBeforeLast(taskIdentifierWithIvpExtension, IVP_EXTENSION));
  }

  public TaskIdentifier {
    API.checkNotEmpty(taskIdentifier, "taskIdentifier");
    // Link names must go through createFromLinkName, because a raw "TaskA.ivp" is rejected here.
    if (Strings.CS.endsWith(taskIdentifier, IVP_EXTENSION)) {
      throw new IllegalArgumentException(
          "The taskIdentifier '" + taskIdentifier + "' is invalid as it contains the extension " + IVP_EXTENSION);
    }
  }

  public String getTaskIvpLinkName() {
    return taskIdentifier + IVP_EXTENSION;
  }

  /**
   * Disconnect the {@link TaskIdentifier taskIdentifier} from the gateway, yet preserves configuration
   * 
   * @return identifier with disconnection marker.
   */
  public TaskIdentifier markDisconnected() {
    // Keeps marking idempotent: "TaskA.off" stays "TaskA.off" instead of becoming "TaskA.off.off".
    if (isDisconnected()) {
      return this;
    }
    return new TaskIdentifier(taskIdentifier + DISCONNECTED_MARKER);
  }

  public boolean isDisconnected() {
    return taskIdentifier.endsWith(DISCONNECTED_MARKER);
  }

  public String getRawIdentifier() {
    return taskIdentifier;
  }

  @Override
  public int compareTo(TaskIdentifier other) {
      // Uses plain case-sensitive string order.
      return taskIdentifier.compareTo(other.taskIdentifier);
  }
  
}
