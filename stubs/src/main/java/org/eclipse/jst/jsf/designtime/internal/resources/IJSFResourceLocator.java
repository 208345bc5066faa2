// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.internal.resources;

import java.util.List;
import org.eclipse.core.resources.IProject;

/** Finds the JSF resources (resources/library/name) that a project can use. */
public interface IJSFResourceLocator
{
  List<JSFResource> locate(IProject project);
}
