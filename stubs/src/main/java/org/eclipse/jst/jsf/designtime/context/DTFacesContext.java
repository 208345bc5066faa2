// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.context;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/** The design-time faces context of one view file. */
public class DTFacesContext
{
  private final IFile file;

  public DTFacesContext(IFile file)
  {
    this.file = file;
  }

  /** the resource of the view that the context is for */
  public IResource adaptContextObject()
  {
    return file;
  }
}
