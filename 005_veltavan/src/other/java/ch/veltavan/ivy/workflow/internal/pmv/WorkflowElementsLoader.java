/*
 * Extension point for loading a process model version's workflow elements; all returns every
 * registered implementation.
 */
package ch.veltavan.ivy.workflow.internal.pmv;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

public interface WorkflowElementsLoader {

  void load(Project pmv);

  static List<WorkflowElementsLoader> all() {
    return IIvyExtensionPointManager.instance().getExtensions(WorkflowElementsLoader.class);
  }
}
