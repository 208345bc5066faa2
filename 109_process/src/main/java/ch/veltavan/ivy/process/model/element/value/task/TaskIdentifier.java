package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.api.API;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * One identifier of an execution task.
 */
public record TaskIdentifier(String taskIdentifier) implements Comparable<TaskIdentifier> {

  private static final String IVP_EXTENSION = ".ivp";
  private static final String DISCONNECTED_MARKER = ".off";

  public static TaskIdentifier TASK_A = new TaskIdentifier("TaskA");

  public static TaskIdentifier createFromLinkName(String taskIdentifierWithIvpExtension) {
    // Only the last ".ivp" is cut, e.g. "TaskA.ivp" gives "TaskA". A name without ".ivp" passes
    // unchanged. "x.ivp.ivp" gives "x.ivp", which the constructor rejects.
    return new TaskIdentifier(StringUtils.substringBeforeLast(taskIdentifierWithIvpExtension, IVP_EXTENSION));
  }
  
  public TaskIdentifier {
    API.checkNotEmpty(taskIdentifier, "taskIdentifier");
    // This check is case-sensitive, so "TaskA.IVP" is accepted.
    if (Strings.CS.endsWith(taskIdentifier, IVP_EXTENSION)) {
      throw new IllegalArgumentException("The taskIdentifier '"+taskIdentifier+"' is invalid as it contains the extension "+IVP_EXTENSION);
    }
  }
  
  /**
   * @return the name of this task's IVP
   */
  public String getTaskIvpLinkName() {
    return taskIdentifier + IVP_EXTENSION;
  }
  
  /**
   * @return a copy of the TaskIdentifier. With taskIdentifier marked as disconnected
   */
  public TaskIdentifier markDisconnected() {
    // Marking twice returns the same identifier, never "TaskA.off.off".
    if (isDisconnected()) {
      return this;
    }
    return new TaskIdentifier(taskIdentifier + DISCONNECTED_MARKER);
  }

  /**
   * @return true if this task is disconnected
   */
  public boolean isDisconnected() {
    return taskIdentifier.endsWith(DISCONNECTED_MARKER);
  }
  
  /**
   * @return the unmodified, original identifier
   */
  public String getRawIdentifier() {
    return taskIdentifier;
  }
  
  @Override
  public int compareTo(TaskIdentifier o) {
    // Plain case-sensitive String ordering.
    return taskIdentifier.compareTo(o.taskIdentifier);
  }
}
