/*
 * Immutable pair of a selected content object and, optionally, one of its values, given to the
 * content editor dialog as the item to preselect. The value constructor fills in the object from
 * the value's parent, so a value selection carries both parts, while NO_SELECTION holds neither.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;

public class ContentEditorSelection
{
  public static final ContentEditorSelection NO_SELECTION = new ContentEditorSelection(null, null);
  
  private final ContentObject co;
  private final ContentObjectValue cov;

  private ContentEditorSelection(ContentObject co, ContentObjectValue cov)
  {
    this.co = co;
    this.cov = cov;
  }
  
  ContentEditorSelection(ContentObject co)
  {
    this(co, null);
  }

  /**
   * Derives the object from the value's parent, so cov must not be null.
   */
  ContentEditorSelection(ContentObjectValue cov)
  {
    this(cov.parent(), cov);
  }

  public ContentObject getSelectedObject()
  {
    return co;
  }

  public ContentObjectValue getSelectedValue()
  {
    return cov;
  }

  public boolean isValueSelected()
  {
    if (cov != null)
    {
      return true;
    }
    return false;
  }

  public boolean isObjectSelected()
  {
    if (co != null)
    {
      return true;
    }
    return false;
  }

  /**
   * True only when both parts are null, as in NO_SELECTION.
   */
  public boolean isEmpty()
  {
    if (co == null && cov == null)
    {
      return true;
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    // A value selection is shown by its value, the more specific of the two parts.
    if (isValueSelected())
    {
      return cov.toString();
    }
    else if (isObjectSelected())
    {
      return co.toString();
    }
    else
    {
      return "empty";
    }
  }

}
