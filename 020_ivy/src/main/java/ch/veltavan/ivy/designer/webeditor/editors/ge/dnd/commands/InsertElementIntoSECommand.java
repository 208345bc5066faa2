/*
 * Turns a palette item dropped on the graphical editor into a tag insertion in the source editor.
 * The constructor keeps the drop's tag tool data and graphical position. execute maps the
 * graphical node to its source node and, for a drop inside a self-closing element, first rewrites
 * that element with separate start and end tags. It then builds a selection for the node, puts the
 * source caret there and runs a PaletteItemInsertCommand at an offset picked from the relative
 * drop position.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.commands;

import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition.RelativePosition;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.ElementSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.ICommonSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.SingleTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;
import ch.veltavan.ivy.designer.webeditor.editors.se.dnd.commands.PaletteItemInsertCommand;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.ObjectCaster;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.jst.pagedesigner.dom.EditModelQuery;
import org.eclipse.jst.pagedesigner.editors.palette.TagToolCreationAdapter;
import org.eclipse.jst.pagedesigner.utils.DOMUtil;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class InsertElementIntoSECommand extends Command
{
  private SourceEditor fSourceEditor;
  private GEController fGEController;
  private TagToolCreationAdapter fDropData;
  private GraphicalPosition fGraphicalPosition;

  /**
   * Any drag payload other than a TagToolCreationAdapter is rejected here, so an instance only
   * ever holds palette tool data.
   */
  public InsertElementIntoSECommand(SourceEditor sourceEditor, GEController gEController, EventObject<DropTargetEvent> event)
  {
    Object data = event.getRawEvent().data;
    if (!(data instanceof TagToolCreationAdapter))
    {
      throw new IllegalArgumentException("Drag data must be a TagToolCreationAdapter.");
    }
    fDropData = (TagToolCreationAdapter) data;
    fSourceEditor = sourceEditor;
    fGEController = gEController;
    fGraphicalPosition = event.getPosition();
  }

  @Override
  public void execute()
  {
    Node seNode = fGEController.getModelManager().getJSFNodeByHtmlNode(fGraphicalPosition.getNode());
    // A self-closing element has no body to hold the new tag, so for an Inside drop it is
    // rewritten first and seNode is re-read from the rewritten source model.
    if (fGraphicalPosition.getRelativePosition() == RelativePosition.Inside && DOMHelper.isSelfClosingElement(seNode))
    {
      seNode = replaceByFullTagElement((Element) seNode);
    }

    ICommonSelection selection = convertToSelection(fGraphicalPosition, seNode);
    // convertToSelection returns null when the source node is neither a Text nor an Element, and
    // then nothing is inserted.
    if (selection != null)
    {
      Command command = createPaletteItemInsertCommand(selection, fDropData, fGraphicalPosition);
      // The caret is set at the selection start with zero length and focus moves to the source
      // editor before the insert command runs.
      fSourceEditor.selectAndReveal(selection.getOffset(), 0);
      fSourceEditor.setFocus();
      command.execute();
    }
  }

  /**
   * Selects the element's full source range and types the full-tag string over it through the text
   * widget. It returns the node the structured model now indexes at the old start offset, cast by
   * ObjectCaster.
   */
  private Node replaceByFullTagElement(Element seOneRegionElement)
  {
    fSourceEditor.setFocus();

    int nodeOffset = EditModelQuery.getNodeStartIndex(seOneRegionElement);
    int nodeLength = EditModelQuery.getNodeLenth(seOneRegionElement);

    fSourceEditor.getTextViewer().setSelectedRange(nodeOffset, nodeLength);
    fSourceEditor.getTextViewer().getTextWidget().insert(convertToFullTagString(seOneRegionElement));

    IStructuredModel sourceEditorModel = fSourceEditor.getSourceEditorModel();

    return ObjectCaster.tryCast(sourceEditorModel.getIndexedRegion(nodeOffset), Node.class);
  }

  private String convertToFullTagString(Element seOneRegionElement)
  {
    Node cloneNode = DOMHelper.clone(seOneRegionElement);
    // The empty text child gives the clone a body, so it is written as a start tag followed by an
    // end tag.
    cloneNode.appendChild(cloneNode.getOwnerDocument().createTextNode(""));

    StringBuffer stringBuffer = new StringBuffer();
    DOMUtil.nodeToString(cloneNode, stringBuffer);
    return stringBuffer.toString();
  }

  private ICommonSelection convertToSelection(GraphicalPosition graphicalPosition, Node seNode)
  {
    ICommonSelection selection = null;
    // A text drop keeps the graphical offset as a caret with equal start and end, while an element
    // drop selects the whole element.
    if (seNode instanceof Text)
    {
      int offset = graphicalPosition.getOffset();
      selection = new SingleTextSelection(seNode, offset, offset);
    }
    else if (seNode instanceof Element)
    {
      List<Node> selectedNodes = new ArrayList<Node>();
      selectedNodes.add(seNode);
      selection = new ElementSelection(selectedNodes);
    }
    return selection;
  }

  private Command createPaletteItemInsertCommand(ICommonSelection selection, TagToolCreationAdapter data,
          GraphicalPosition graphicalPosition)
  {

    // The selection start serves Left drops and every text selection unchanged.
    int offsetToInsert = selection.getOffset();

    if (selection instanceof ElementSelection)
    {
      if (graphicalPosition.getRelativePosition() == RelativePosition.Right)
      {
        // A Right drop moves past the element's end: an element at offset 40 with length 12 gives
        // 52.
        offsetToInsert += selection.getLength();
      }
      else if (graphicalPosition.getRelativePosition() == RelativePosition.Inside)
      {
        // An Inside drop inserts at the index EditModelQuery reports for the end of the start
        // tag's name.
        offsetToInsert = EditModelQuery.getNodeStartNameEndIndex(selection.getStartContainer());
      }

    }
    return new PaletteItemInsertCommand(fSourceEditor, data, offsetToInsert);

  }

}
