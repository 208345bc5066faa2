package ch.veltavan.ivy.designer.webeditor.editors.se.helpers;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionCollection;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.w3c.dom.Node;

public final class TextRegionUtil {

  private static final String XML_TAG_ATTRIBUTE_VALUE = "XML_TAG_ATTRIBUTE_VALUE";

  private TextRegionUtil() {
    //single instance
  }

  /**
   * Get the Node that contains current cursor position.
   * The {@link Node} can be any Node, including a comment.
   * @param offset : offset
   * @return Node
   */
  public static Node getCurrentNode(IDocument document, int offset) {
    IndexedRegion inode = null;
    IStructuredModel sModel = null;
    try {
      // Only an already open model is used; none is created, so null comes back when the document
      // has no model.
      sModel = StructuredModelManager.getModelManager().getExistingModelForRead(document);
      if (sModel != null) {
        inode = sModel.getIndexedRegion(offset);
        if (inode == null) {
          // An offset at the very end of a node or document may not be covered by any region, so
          // the previous character is tried.
          inode = sModel.getIndexedRegion(offset - 1);
        }
      }
    } finally {
      // Every read reference must be released, also when getIndexedRegion throws. The returned
      // node is used after release.
      if (sModel != null) {
        sModel.releaseFromRead();
      }
    }
    if (inode instanceof Node) {
      return (Node) inode;
    }
    return null;
  }

  public static String getAttributeValue(ITextViewer textViewer, ITextRegion iconValueRegion, int cursorOffset) {
    IStructuredDocumentRegion elementRegion = ContentAssistUtils.getStructuredDocumentRegion(textViewer, cursorOffset);
    // Region starts are relative to the element region, so the sum gives a document offset.
    int startValueOffset = elementRegion.getStart() + iconValueRegion.getStart();
    IDocument document = textViewer.getDocument();
    try {
      // The +1 skips the opening quote, and only the text before the cursor is read. Example:
      // value region at 40, cursor at 45 reads 4 characters, offsets 41 to 44.
      return document.get(startValueOffset + 1, cursorOffset - startValueOffset - 1).trim();
    } catch (BadLocationException e) {
      return StringUtils.EMPTY;
    }
  }

  /**
   * Check if the focusing point is on the value-region of the attrName. For example: the focus is on
   * the value of the style attribute: style="bla bla bla".
   */
  public static boolean isHoverOnValueRegion(IDocument document, int focusOffset, String attributeName) {
    //the region which contains the focusOffset
    IStructuredDocumentRegion documentRegion = ((IStructuredDocument)document).getRegionAtCharacterOffset(focusOffset);
    //the value region which the mouse points at is not necessary a xhtml-attribute. But it can be
    ITextRegion focusingRegion = getFocusingRegion(document, focusOffset);
    if (focusingRegion != null) {
      boolean isAttributeValue = XML_TAG_ATTRIBUTE_VALUE.equals(focusingRegion.getType());
      if (isHoverOnTextOfRegion(documentRegion, focusOffset) && isAttributeValue) {
        ITextRegionList regions = documentRegion.getRegions();
        int index = regions.indexOf(focusingRegion);
        // In a start tag the regions run '<', tag name, attribute name, '=', value, so the
        // earliest attribute value is at index 4.
        if (index >= 4) {
          //The name-region lies two regions before the value-region (name, equals, value)
          ITextRegion nameRegion = regions.get(index - 2);
          String name = documentRegion.getText(nameRegion);
          return StringUtils.equals(attributeName, name);
        }
      }
    }
    return false;
  }

  private static boolean isHoverOnTextOfRegion(ITextRegionCollection documentRegion, int focusOffset) {
    ITextRegion textRegion = documentRegion.getRegionAtCharacterOffset(focusOffset);
    //+ 1 means doesn't accept the " before
    int startValueOffset = documentRegion.getStartOffset(textRegion) + 1;
    int endValueOffset = startValueOffset + textRegion.getTextLength() - 2;
    if (focusOffset >= startValueOffset && focusOffset <= endValueOffset) { // accept the last ending characters
      return true;
    }
    return false;
  }
  
  /**
   * 
   * @param offset
   * @return focused region
   */
  public static ITextRegion getFocusingRegion(IDocument document, int offset) {
    if (document != null) {
      Node currentNode = getCurrentNode(document, offset);
      // Only element nodes qualify; a caret in text or a comment gives null.
      if (currentNode != null && currentNode.getNodeType() == Node.ELEMENT_NODE) {
        //the region which contains the focusOffset
        IStructuredDocumentRegion documentRegion = ((IStructuredDocument)document).getRegionAtCharacterOffset(offset);
        //the value region which the mouse points at is not necessary a xhtml-attribute. But it can be
        return documentRegion.getRegionAtCharacterOffset(offset);
      }
    }
    return null;
  }
}
