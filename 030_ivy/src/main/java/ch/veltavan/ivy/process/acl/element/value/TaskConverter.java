package ch.veltavan.ivy.process.acl.element.value;

import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;

import org.apache.commons.lang3.StringUtils;

public class TaskConverter {

  private static final String QUOTE = "\"";

  public TaskConfig createForSingleTask(String rawTaskProperties, TaskIdentifier identifier) {
    return new TaskConfig(rawTaskProperties, identifier);
  }

  public static TaskIdentifier extractTaskIdentifier(String rawOutLink) {
    // Takes the text between the first two double quotes, so `x "abc" y` gives "abc". The result
    // is null when no quoted text exists or it is blank.
    var rawTaskLinkIvp = StringUtils.substringBetween(rawOutLink, QUOTE, QUOTE);
    if (StringUtils.isBlank(rawTaskLinkIvp)) {
      return null;
    }
    return TaskIdentifier.createFromLinkName(rawTaskLinkIvp);
  }

}
