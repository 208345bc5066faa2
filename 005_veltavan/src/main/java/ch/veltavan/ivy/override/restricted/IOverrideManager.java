package ch.veltavan.ivy.override.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.override.internal.OverrideManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;

import com.google.inject.ImplementedBy;

import org.eclipse.core.resources.IProject;

/**
 * The override manager as a manager of the engine; it gives the overrides of each project.
 */
@ImplementedBy(OverrideManager.class)
public interface IOverrideManager extends IOverrideConfigManager {

  /**
   * @param project an Eclipse project
   * @return the overrides of the project
   */
  default IProjectOverrideManager getProjectOverrideManager(IProject project) {
    return getProjectDataModelFor(project);
  }

  /**
   * @param listener called when an override definition of any project changes
   */
  default void addOverrideDefinitionListener(IResourceDataModelListener listener) {
    addResourceDataModelListener(listener);
  }

  static IOverrideManager instance() {
    return DiCore.getGlobalInjector().getInstance(IOverrideManager.class);
  }
}
