/*
 * Wraps a non-empty task identifier that must not end in ".ivp"; its link name is the identifier
 * with ".ivp" appended.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.api.API;
import ch.veltavan.ivy.model.SimpleValueObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Identifier of a Task.
 */
public class TaskIdentifier extends SimpleValueObject<String> implements Comparable<TaskIdentifier>
{
  private static final String IVP_EXTENSION = ".ivp";

  public static TaskIdentifier createFromLinkName(String taskIdentifierWithIvpExtension)
  {
    // Cuts at the last ".ivp", e.g. "Start.ivp" gives "Start". A name without ".ivp" is kept
    // whole, and the constructor rejects any result that still ends in ".ivp".
    return new TaskIdentifier(StringUtils.substringBeforeLast(taskIdentifierWithIvpExtension, IVP_EXTENSION));
  }

  public TaskIdentifier(String taskIdentifier)
  {
    super(taskIdentifier);
    API.checkNotEmpty(taskIdentifier, "taskIdentifier");
    if (StringUtils.endsWith(taskIdentifier, IVP_EXTENSION))
    {
      throw new IllegalArgumentException("The taskIdentifier '" + taskIdentifier
              + "' is invalid as it contains the extension " + IVP_EXTENSION);
    }
  }

  public String getTaskIvpLinkName()
  {
    return getValue() + IVP_EXTENSION;
  }

  public String getRawIdentifier()
  {
    return getValue();
  }

  @Override
  public int compareTo(TaskIdentifier other)
  {
    // Plain String ordering, so "B" sorts before "a".
    return getValue().compareTo(other.getValue());
  }
}
