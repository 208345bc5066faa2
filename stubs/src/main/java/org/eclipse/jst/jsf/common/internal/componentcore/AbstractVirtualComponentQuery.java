// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.componentcore;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;

/** Finds the web content folder of a project. */
public abstract class AbstractVirtualComponentQuery
{
  /** the web content folder, or null */
  public abstract IContainer getWebContentFolder(IProject project);
}
