package ch.veltavan.ivy.lookup.restricted;

import org.eclipse.core.resources.IProject;

/**
 * Defines a service-provider interface which needs to be implemented by a container.
 * 
 * @param <T>
 */
public interface IProjectManagerProvider<T extends IProjectManager> 
{
  /**
   * Indicates whether the implementation shall return a <code>T</code> instance upon call of
   * <code>getProjectManagerFor</code>
   * 
   * @param type Identifies the type of project-manager
   * @return <code>true</code> if call to <code>getProjectManagerFor</code> will return an instance of <T>
   */
  boolean isProviderFor(Class<? extends IProjectManager> type);

  /**
   * Retrieves a <T> project-manager assembled to the project <code>project</code>
   * 
   * @param project specifies the project which will be associated with the new instance
   * @param type specifies the type of manager to be returned
   * @return instance of T, which is not attached to the <code>IProject</code>yet
   */
  T getProjectManagerFor(IProject project, Class<? extends IProjectManager> type);
}
