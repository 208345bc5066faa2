/*
 * Task configuration that takes a start link from the caller and uses it unchanged as its request
 * path.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;

public class TriggeredTaskConfig extends TaskConfig
{
  public TriggeredTaskConfig(String rawProperties, TaskIdentifier taskIdentifier,
          RequestPath startLink)
  {
    super(rawProperties, taskIdentifier, startLink);
  }

}
