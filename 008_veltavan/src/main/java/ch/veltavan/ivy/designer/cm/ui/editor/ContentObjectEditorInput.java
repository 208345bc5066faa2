/*
 * Wraps one content object so a workbench editor can be opened for it. Name and existence come
 * from the object, while adapter, image, persistable and tooltip are all null. Two inputs are
 * equal when they have the same class and hold equal content objects, and the hash code is built
 * from that same object so the two agree.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

import ch.veltavan.ivy.cm.ContentObject;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The IEditorInput for the Content Object Editor.
 */
public class ContentObjectEditorInput implements IEditorInput
{
  private final ContentObject contentObject;

  public ContentObjectEditorInput(ContentObject contentObject)
  {
    super();
    this.contentObject = contentObject;
  }

  public ContentObject getContentObject()
  {
    return contentObject;
  }

  public <T> T getAdapter(Class<T> adapter)
  {
    return null;
  }

  public boolean exists()
  {
    return contentObject.exists();
  }

  public ImageDescriptor getImageDescriptor()
  {
    return null;
  }

  public String getName()
  {
    return contentObject.name();
  }

  public IPersistableElement getPersistable()
  {
    // Null means the workbench does not store this input for restoring editors later.
    return null;
  }

  public String getToolTipText()
  {
    return null;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(obj == null)
    {
      return false;
    }
    if(obj == this)
    {
      return true;
    }
    // Requires an exact class match, so a subclass instance never equals a plain input.
    if (obj.getClass().equals(this.getClass()))
    {
      ContentObjectEditorInput other = (ContentObjectEditorInput) obj;
      // Equality rests entirely on ContentObject.equals, and contentObject must be non-null here.
      if (this.contentObject.equals(other.contentObject))
      {
        return true;
      }
    }
    
    return false;
  }

  @Override
  public int hashCode()
  {
    HashCodeBuilder builder = new HashCodeBuilder();
    builder.append(contentObject);
    return builder.toHashCode();
  }
}
