// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.componentcore;

import java.util.Map;
import org.eclipse.core.resources.IProject;

/** Reads the deployment descriptor of a web project. */
public abstract class AbstractJEEModelProviderQuery
{
  /** the context parameters of the project's web.xml by name (empty when it has none) */
  public abstract Map<String, String> getContextParams(IProject project);
}
