// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation;

import org.eclipse.core.resources.IResource;

/** Which resources a validator must validate again when another resource changes. */
public interface IDependencyIndex
{
  /** the validator must validate the dependent resource again when the dependency changes */
  void add(String id, IResource dependent, IResource dependsOn);

  /** the resources that depend on the resource for the validator */
  IResource[] get(String id, IResource dependsOn);
}
