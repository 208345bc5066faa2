/*
 * Drop command that inserts a palette tag into the source editor as text. The constructor turns
 * the drop location into an offset relative to the node found there, so getLocation can recompute
 * the absolute offset from that node's current start when the command runs. doExecute builds the
 * element with a namespace prefix from JSFPrefixHelper, lets ElementDroppedCustomizer adjust it,
 * types its markup into the text widget at the location, then finds and formats the node now at
 * that offset, all inside one model recording. setSelection afterwards selects the inserted node.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.dnd.commands;

import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;
import ch.veltavan.ivy.designer.webeditor.editors.se.dnd.helpers.ElementDroppedCustomizer;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.JSFPrefixHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.ObjectCaster;

import org.eclipse.jst.pagedesigner.dnd.internal.SourceViewLocalDropCommand;
import org.eclipse.jst.pagedesigner.editors.palette.IDropSourceData;
import org.eclipse.jst.pagedesigner.editors.palette.TagToolCreationAdapter;
import org.eclipse.jst.pagedesigner.utils.DOMUtil;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PaletteItemInsertCommand extends SourceViewLocalDropCommand {

  private final TagToolCreationAdapter fDropSourceData;
  private final ElementDroppedCustomizer fElementCustomizer;

  private final StructuredTextEditor fEditor;
  private final Node fRelativeNode;
  private final int fRelativeOffset;

  private Node fInsertedNode;

  public PaletteItemInsertCommand(SourceEditor editor, IDropSourceData data, int location) {
    super(editor, null, location);

    fEditor = editor;
    IStructuredModel sourceEditorModel = editor.getSourceEditorModel();
    // A location with no indexed region gives null here; the location is then kept as absolute.
    IndexedRegion indexedRegion = sourceEditorModel.getIndexedRegion(location);
    fRelativeNode = ObjectCaster.tryCast(indexedRegion, Node.class);
    // Example: a drop at offset 120 inside a node starting at 100 stores 20; if that node later
    // starts at 110, getLocation gives 130.
    fRelativeOffset = fRelativeNode == null ? location : location - indexedRegion.getStartOffset();
    // The double cast compiles for any IDropSourceData but throws ClassCastException unless data
    // is a TagToolCreationAdapter.
    fDropSourceData = (TagToolCreationAdapter) (Object) data;
    fElementCustomizer = new ElementDroppedCustomizer(fDropSourceData, (IDOMModel) sourceEditorModel);
  }

  public void setSelection() {
    if (fInsertedNode != null) {
      IndexedRegion nodeIndexed = (IndexedRegion) fInsertedNode;
      int startOffset = nodeIndexed.getStartOffset();
      // Length is end minus start, so the selection spans the node's whole text.
      int length = nodeIndexed.getEndOffset() - startOffset;
      fEditor.selectAndReveal(startOffset, length);
    }
  }

  public void doExecute() {
    // beginRecording and endRecording, with this command as requester, bracket the insert and the
    // formatting.
    getModel().beginRecording(this);

    Element element = createElement();
    fElementCustomizer.customize(element);
    insertIntoSource(element);
    if (fInsertedNode != null) {
      formatNode(fInsertedNode);
    }
    getModel().endRecording(this);
  }

  private void insertIntoSource(Element element) {
    StringBuffer sb = new StringBuffer();
    DOMUtil.nodeToString(element, sb);
    int location = getLocation();
    // Placing the caret at the location first makes the widget insert land there.
    fEditor.selectAndReveal(location, 0);

    getTextWidget().insert(sb.toString());

    // re-set the insert node
    fInsertedNode = ObjectCaster.tryCast(getModel().getIndexedRegion(location), Node.class);
  }

  private StyledText getTextWidget() {
    return fEditor.getTextViewer().getTextWidget();
  }

  // create an element, note it returns an element instance but does not insert into model.
  private Element createElement() {
    String elementNS = fDropSourceData.getNamespace();
    IDOMDocument document = getModel().getDocument();
    Element element = createBaseElement(elementNS, document);
    // The prefix is resolved against the page model for this namespace, given the tag's default
    // prefix.
    String prefix = JSFPrefixHelper.getOrCreatePrefix(getModel(), elementNS, fDropSourceData.getDefaultPrefix());
    element.setPrefix(prefix);
    return element;
  }

  private Element createBaseElement(String elementNS, IDOMDocument document) {
    Element element;
    // A null namespace yields a plain element with no namespace URI.
    if (elementNS != null) {
      element = document.createElementNS(elementNS, fDropSourceData.getTagName());
    }
    else {
      element = document.createElement(fDropSourceData.getTagName());
    }
    return element;
  }

  protected int getLocation() {
    // No node was found at construction, so the stored value is already the absolute offset.
    if (fRelativeNode == null) {
      return fRelativeOffset;
    }
    IndexedRegion nodeIndexed = (IndexedRegion) fRelativeNode;
    int startOffset = nodeIndexed.getStartOffset();
    return startOffset + fRelativeOffset;
  }
}
