// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.runtime.CoreException;

/** An action (install, ...) of a facet version. */
public interface IActionDefinition
{
  /** a new configuration for one run of this action; the caller fills it in and hands it to a working copy */
  Object createConfigObject() throws CoreException;
}
