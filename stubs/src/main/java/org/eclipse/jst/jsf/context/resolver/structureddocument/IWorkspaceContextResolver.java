// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.resolver.structureddocument;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/** Answers which workspace resource and project a document context belongs to. */
public interface IWorkspaceContextResolver
{
  IResource getResource();

  IProject getProject();
}
