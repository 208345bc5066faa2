/*
 * Declares, through Jackson annotations, the configuration shape and defaults for three thread
 * pools: scheduled jobs, unscheduled jobs and background operations. Every pool section inherits
 * the core size from MinSized, and the two executors beyond the scheduled one add a maximum size.
 */
package ch.veltavan.ivy.job.impl.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

@SuppressWarnings("all")
public class ThreadPoolSchema
{
  @JsonPropertyDescription("Executes scheduled jobs")
  public MinSized ScheduledJobExecutor;
  
  /**
   * Shared base holding the core size, which defaults to 5; the scheduled executor uses it alone,
   * so it has no maximum setting.
   */
  public static class MinSized
  {
    @JsonProperty(defaultValue = "5")
    @JsonPropertyDescription("Minimum number of threads")
    public Long CorePoolSize;
  }
  
  @JsonPropertyDescription("Executes unscheduled jobs")
  public ImmediateJobExecutorSchema ImmediateJobExecutor;
  
  @SuppressWarnings("all")
  public static class ImmediateJobExecutorSchema extends MinSized
  {
    /**
     * The default maximum of 50 sits below the 200 given to background operations.
     */
    @JsonProperty(defaultValue = "50")
    @JsonPropertyDescription("Maximum number of threads")
    public Long MaximumPoolSize;
  }

  @JsonPropertyDescription("Executes process engine background operations like Database, WebService calls, etc.")
  public BackgroundOperationExecutorSchema BackgroundOperationExecutor;
  
  @SuppressWarnings("all")
  public static class BackgroundOperationExecutorSchema extends MinSized
  {
    @JsonProperty(defaultValue = "200")
    @JsonPropertyDescription("Maximum number of threads")
    public Long MaximumPoolSize;
  }
}
