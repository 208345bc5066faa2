/*
 * Wraps a JSF resource identifier together with the XHTML view file that defines the composite.
 * The view file supplies both the source for building the tag and the project name that the model
 * creator compares against each tag's handler class.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite;

import org.eclipse.core.resources.IFile;
import org.eclipse.jst.jsf.common.internal.resource.ContentTypeResolver;
import org.eclipse.jst.jsf.designtime.internal.resources.JSFResource;
import org.eclipse.jst.jsf.designtime.internal.resources.ResourceIdentifier;

/**
 * Represents a composite component resource. 
 *
 */
@SuppressWarnings("restriction")
public class CompositeResource extends JSFResource
{
  private final IFile fViewFile;

  public CompositeResource(IFile viewFile, ResourceIdentifier id) 
  {
    super(id, new ContentTypeResolver());
    fViewFile = viewFile;
  }

  public IFile getViewFile()
  {
    return fViewFile;
  }

  /**
   * Reports whether the underlying view file is accessible.
   */
  public boolean isAccessible() 
  {
    return fViewFile.isAccessible();
  }

  public String getProjectName() 
  {
    return fViewFile.getProject().getName();
  }
}
