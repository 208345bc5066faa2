/*
 * Wraps a document length and renders it as a size label, or a no-data text, for the document
 * editor panel.
 */
package ch.veltavan.ivy.designer.cm.ui.editor.coveditor;

import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import java.text.MessageFormat;

/**
 * Holds document data that is shown e.g. in editor panels
 */
public class DocumentInfo
{
  /**
   * Shared instance for values that have no file; its zero length makes isEmpty return true.
   */
  public static final DocumentInfo EMPTY = new DocumentInfo(0);
    
  private final long length;
  
  DocumentInfo(long length)
  {
    this.length = length;
  }
  
  @Override
  public String toString()
  {
    if (isEmpty())
    {
      return "- no data -";
    }
    return MessageFormat.format("Size: {0}", CmsHelper.sizeInString(length));
  }

  public boolean isEmpty()
  {
    // Zero or negative lengths count as empty, so toString shows the no-data text instead of a
    // size.
    if (length <= 0)
    {
      return true;
    }
    return false;
  }
}
