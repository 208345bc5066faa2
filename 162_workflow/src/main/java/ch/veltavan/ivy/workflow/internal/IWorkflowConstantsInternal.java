package ch.veltavan.ivy.workflow.internal;

import java.time.Duration;

public interface IWorkflowConstantsInternal
{
  /**
   * Joins will time out when they are waiting for 10 minutes.
   */
  long JOIN_TIMEOUT_TIME = 10 * 60 * 1000;
  
  long TASK_DATA_STREAM_VERSION = 1L;
  long INTERMEDIATE_EVENT_DATA_STREAM_VERSION = 1L;
  
  /**
   * The step time in which the workflow jobs are executed 
   */
  Duration WORKFLOW_JOB_DELAY_TIME = Duration.ofMinutes(1);
}
