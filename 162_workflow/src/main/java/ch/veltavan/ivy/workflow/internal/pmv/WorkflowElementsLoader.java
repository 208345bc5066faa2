package ch.veltavan.ivy.workflow.internal.pmv;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.List;

/**
 * Allows to load workflow elements programmatically.
 */
public interface WorkflowElementsLoader {

  /**
   * Loads workflow elements into the given pmv.
   *
   * @param pmv to which workflow element shall be added
   */
  void load(IWorkflowProcessModelVersion pmv);

  /**
   * Retrieve all registered {@link WorkflowElementsLoader} implementations.
   *
   * @return all loader
   */
  static List<WorkflowElementsLoader> all() {
    // Every call asks the extension point manager again, so the list reflects whatever loaders are
    // registered at that moment.
    return IIvyExtensionPointManager.instance().getExtensions(WorkflowElementsLoader.class);
  }
}
