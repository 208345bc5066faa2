package ch.veltavan.ivy.designer.cm.ui.editor.coveditor;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.editor.coveditor.image.ValueEditorImage;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class CovEditorFactorySwt
{
  
  /**
   * Static factory only.
   */
  private CovEditorFactorySwt()
  {
  }
  
  /**
   * Creates a content object editor depending on the
   * type of the content object.
   * 
   * @param parent the parent component
   * @param toolkit the toolkit
   * @param contentObject
   * @return the editor
   */
  public static CovEditor createEditor(Composite parent, FormToolkit toolkit, ContentObject contentObject)
  {
    // String objects always get the text editor, whatever their file extension.
    if (contentObject.meta().contentObjectType() == ContentObjectType.STRING)
    {
      return new ValueEditorText(parent, toolkit);
    }
    
    // Other types are chosen by the mime type of the file extension. A null or empty mime type, or
    // any non-image type, falls back to the document editor.
    String mimeType = MimeTypeEvaluator.ofFileExtension(contentObject.meta().fileExtension());
    if (StringUtils.isNotEmpty(mimeType) && mimeType.startsWith("image/"))
    {
      return new ValueEditorImage(parent, toolkit);
    }
    
    return new ValueEditorDocument(parent, toolkit);
  }
  

}
