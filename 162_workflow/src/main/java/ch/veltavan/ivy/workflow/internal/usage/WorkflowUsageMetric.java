/*
 * Reports workflow counts to the usage metrics under the single key "Workflow", and only when
 * isProductiveEngine holds. The counts come from three injected services: the application
 * repository, the application configuration manager and the workflow manager. Each count is taken
 * fresh on every contribute call.
 */
package ch.veltavan.ivy.workflow.internal.usage;

import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.usage.metric.UsageMetric;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import jakarta.inject.Inject;

import java.util.Map;

public class WorkflowUsageMetric implements UsageMetric
{
  /**
   * One snapshot of counts; processModelVersionsDeleted holds the versions in release state
   * DELETED, which processModelVersions may also include.
   */
  public record WorkflowMetric(long apps, long processModels,
      long processModelVersions, long processModelVersionsDeleted,
      long runningCases, long runningTasks)
  {
  }

  @Inject
  private IApplicationConfigurationManager appConfigManager;

  @Inject
  private IApplicationRepository apps;

  @Inject
  private IWorkflowManager workflowManager;

  @Override
  public boolean isRelevant()
  {
    return isProductiveEngine();
  }

  @Override
  public Map<String, WorkflowMetric> contribute()
  {
    // The record's argument order must match its component order, since all six are plain longs
    // and a swap would still compile.
    return Map.of("Workflow", new WorkflowMetric(
        apps.count(),
        appConfigManager.countProcessModels(),
        appConfigManager.countProcessModelVersions(),
        appConfigManager.countProcessModelVersionInReleaseState(ReleaseState.DELETED),
        workflowManager.countRunningCases(),
        workflowManager.countRunningTasks()));
  }
}
