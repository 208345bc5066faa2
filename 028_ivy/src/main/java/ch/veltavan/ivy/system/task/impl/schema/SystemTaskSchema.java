/*
 * Declares the shape of the system-task configuration as plain public fields, whose annotations
 * carry each setting's default and description into the generated schema; the nested classes
 * become the Failure and SearchJob sections.
 */
package ch.veltavan.ivy.system.task.impl.schema;

import ch.veltavan.ivy.workflow.SystemTaskFailureBehaviour;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class SystemTaskSchema
{
  public FailureSchema Failure;
  public SearchJobSchema SearchJob;

  public static class FailureSchema
  {
    @JsonProperty(defaultValue = "FAIL_TASK_DO_RETRY")
    @JsonPropertyDescription("Defines the behaviour in case a system task fails.")
    public SystemTaskFailureBehaviour Behaviour;
  }

  public static class SearchJobSchema
  {
    /**
     * The default is the string "900", meaning 900 seconds, which is 15 minutes between searches.
     */
    @JsonProperty(defaultValue = "900")
    @JsonPropertyDescription("""
    Interval in seconds between executions of the search job for system tasks.
    The job searches system tasks that were not executed because of failures.""")
    public Integer Interval;
  }
}
