// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.componentcore;

import org.eclipse.core.resources.IProject;

/** Makes the queries about a project's web component and deployment descriptor. */
public abstract class AbstractCompCoreQueryFactory
{
  public abstract AbstractJEEModelProviderQuery createJEEModelProviderQuery(IProject project);

  public abstract AbstractVirtualComponentQuery createVirtualComponentQuery(IProject project);
}
