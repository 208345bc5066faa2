// Stand-in for the Eclipse JSF tooling faces-config model (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facesconfig.emf;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** An {@code <application>} element of a faces-config. */
public class ApplicationType
{
  private final EList<VariableResolverType> variableResolver = new BasicEList<>();

  /** the variable resolvers; the list is live */
  public EList<VariableResolverType> getVariableResolver()
  {
    return variableResolver;
  }
}
