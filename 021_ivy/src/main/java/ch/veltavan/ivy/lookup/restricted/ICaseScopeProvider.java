package ch.veltavan.ivy.lookup.restricted;

import org.eclipse.core.resources.IProject;

/**
 * Installed through CaseScope.setCaseScopeProvider. A null result from getTopLevelProject makes
 * CaseScope return the fallback manager.
 */
public interface ICaseScopeProvider
{
  /**
   * Retrieves the top-level project of the project specified by <code>project</code>
   * 
   * @param project
   * @return workerproject or <code>null</code> if there is no case is running for the specified project or no case-scope is applicable
   */
  IProject getTopLevelProject(IProject project);

  /**
   * Indicates whether there is a case running on the current thread
   * 
   * @return <code>true</code> if a case is running, <code>false</code> otherwise
   */
  boolean isCaseRunning();
}
