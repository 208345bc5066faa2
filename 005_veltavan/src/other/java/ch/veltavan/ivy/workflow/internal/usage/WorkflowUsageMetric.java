/*
 * Reports workflow usage figures under the single key "Workflow" when isRelevant reports a
 * productive engine. Each contribute call reads the application and project counts from the
 * injected repositories and the running case and task counts from the workflow manager. Process
 * models and deleted versions are reported as -1.
 */
package ch.veltavan.ivy.workflow.internal.usage;

import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.project.ProjectRepository;
import ch.veltavan.ivy.usage.metric.UsageMetric;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import jakarta.inject.Inject;

import java.util.Map;

public class WorkflowUsageMetric implements UsageMetric {

  /**
   * The field order must match the constructor arguments in contribute, where -1 marks a figure
   * that is not counted.
   */
  public record WorkflowMetric(
          long apps,
          long processModels,
          long processModelVersions,
          long processModelVersionsDeleted,
          long runningCases,
          long runningTasks
    ) {}

  @Inject
  private ProjectRepository pmvs;

  @Inject
  private ApplicationRepository apps;

  @Inject
  private IWorkflowManager workflowManager;

  @Override
  public boolean isRelevant() {
    return isProductiveEngine();
  }

  @Override
  public Map<String, WorkflowMetric> contribute() {
    return Map.of("Workflow",
            new WorkflowMetric(
                    apps.count(),
                    -1, // not counted
                    pmvs.count(),
                    -1, // not counted
                    workflowManager.countRunningCases(),
                    workflowManager.countRunningTasks()
            ));
  }

}
