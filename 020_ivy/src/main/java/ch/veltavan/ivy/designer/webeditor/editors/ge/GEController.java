package ch.veltavan.ivy.designer.webeditor.editors.ge;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.trackers.DragSourceAdapter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.handlers.DocumentChangedHandler;
import ch.veltavan.ivy.designer.webeditor.editors.ge.handlers.MissingMemberCreatedHandler;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.SelectionHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.VisibilityHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.WebViewScroller;
import ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.listeners.CanvasMouseListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.painters.CaretPainter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.painters.HoverElementPainter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.painters.IndicationPainter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.painters.LoadingIndicationPainter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.painters.SelectionHighlightPainter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.GESelectionProvider;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.SelectionFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.SingleTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util.SelectionDetectorUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.state.GEStateManager;
import ch.veltavan.ivy.designer.webeditor.editors.se.SEModel;
import ch.veltavan.ivy.designer.webeditor.helpers.ObjectCaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jst.pagedesigner.dom.EditModelQuery;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Glues {@link GEModel}, {@link GEView} and all other related classes of
 * graphical editor.
 */
@SuppressWarnings("restriction")
public class GEController
{
  public static final String DEFAULT_CONTENT = "<!DOCTYPE html>";

  private GEView fGEView;
  private WebEngine fWebEngine;
  private final List<JSObject> fSelectedElements;
  private GESelectionProvider fSelectionProvider;
  private XHTMLModelManager fModelManager;
  private Element fHoverElement;
  private GraphicalPosition fCaretPosition;
  private DocumentChangedHandler fDocChangedHandlerManager;
  private XHTMLNode fAboutToSelect;
  private IndicationPainter fIndicationPainter = new IndicationPainter(this);
  private GELoadStateListener fGELoadStateListener;
  private MissingMemberCreatedHandler fMissingMemberCreatedHandler;
  private GEStateManager fGEStateManager;
  /**
   * Starts true, so the view counts as loading until the first resume.
   */
  private AtomicBoolean fLoading = new AtomicBoolean(true);

  public GEController()
  {
    fSelectedElements = new ArrayList<>();
    fGEStateManager = new GEStateManager(this);
  }

  /**
   * block user action on webview until webview completely loaded
   */
  private void blockUserActionsOnWebView()
  {
    fGELoadStateListener = new GELoadStateListener(this);
    getWebEngine().getLoadWorker().stateProperty().addListener(fGELoadStateListener);
  }

  private void removeBlockUserActionsOnWebView()
  {
    if (fGELoadStateListener != null)
    {
      fGELoadStateListener.dispose();
      // The web engine exists only after createGraphicalViewer.
      if(getWebEngine() !=null)
        {
        getWebEngine().getLoadWorker().stateProperty().removeListener(fGELoadStateListener);
        }
      fGELoadStateListener = null;
    }
  }

  /**
   * The order matters: the model is synchronized before the loading flag is cleared, and the state
   * saved by reloadContent is restored only after that.
   */
  void resume()
  {
    getModelManager().synchronize();
    fLoading.set(false);
    fGEStateManager.restoreState();
    initMissingMemberCreatedHandler();
  }

  /**
   * Drops the handler; the next resume creates a new one.
   */
  void release()
  {
    fMissingMemberCreatedHandler = null;
  }

  /**
   * Call only once, since the state manager is set to null here.
   */
  public void dispose()
  {
    fGEStateManager.dispose();
    fGEStateManager = null;
    removeBlockUserActionsOnWebView();
  }

  public void selectAndRevealElements(List<Node> nodesFromSE)
  {
    // Only nodes that are both DOM elements and JSObjects are kept, so text and other non-element
    // nodes are dropped.
    List<JSObject> elementsToSelect = fModelManager.getHtmlNodesByJSFNodes(nodesFromSE)
            .stream()
            .filter(node -> (node instanceof Element && node instanceof JSObject))
            .map(node -> (JSObject)node).collect(Collectors.toList());
    // An empty result leaves the current selection unchanged.
    if (!elementsToSelect.isEmpty())
    {
      setSelectedElements(elementsToSelect);
        // All found elements are selected, but only the first is made visible and scrolled to.
        if (elementsToSelect.get(0) instanceof Node)
        {
        VisibilityHelper.view((Node)elementsToSelect.get(0));
        }
      WebViewScroller.scrollTo(elementsToSelect.get(0));
    }
  }

  /**
   * Redraws the view if it exists and is not disposed.
   */
  private void redraw()
  {
    if (fGEView != null && !fGEView.isDisposed())
    {
      fGEView.redraw();
    }
  }

  public List<JSObject> getSelectedElements()
  {
    return Collections.unmodifiableList(fSelectedElements);
  }

  /**
   * Sets a selection of element.
   * 
   * @param selectedElements elements to select, or null to deselect all elements
   */
  public void setSelectedElements(List<JSObject> selectedElements)
  {
    // Replaces the selection instead of merging. Null or empty deselects all, and a redraw and a
    // change event follow either way.
    fSelectedElements.clear();
    if (selectedElements != null)
    {
      fSelectedElements.addAll(selectedElements);
    }
    redraw();
    fireSelectionChanged();
  }

  public void clearSelection()
  {
    setCaretPosition(GraphicalPosition.UNDETECTED);
    setHoverElement(null);
    JSObjectOperator.removeAllSelectionRangesOnGE(getWebEngine());
    // The empty list also fires selection changed before the SE is finally set to an empty text
    // selection.
    setSelectedElements(Collections.<JSObject>emptyList());
    clearSelectionOnSE();
  }

  private void clearSelectionOnSE()
  {
    getSelectionProvider().setSelection(TextSelection.emptySelection());
  }

  private void fireSelectionChanged()
  {
    // If no selection can be built from the elements, an SE text selection keeps its offset and
    // its length drops to 0. For example, offset 40 with length 5 becomes offset 40 with length 0.
    // Any other kind of SE selection is left alone.
    ISelection selection = SelectionFactory.createSelection(fSelectedElements, fModelManager);
    if (selection != null)
    {
      getSelectionProvider().setSelection(selection);
    }
    else
    {
      ITextSelection oldSelection = ObjectCaster.tryCast(getSelectionProvider().getSelection(), ITextSelection.class);
      if (oldSelection == null)
      {
        return;
      }
      TextSelection newSelection = new TextSelection(oldSelection.getOffset(), 0);
      getSelectionProvider().setSelection(newSelection);
    }
  }

  public ISelectionProvider getSelectionProvider()
  {
    // Created on first use and kept.
    if (fSelectionProvider == null)
    {
      fSelectionProvider = new GESelectionProvider();
    }
    return fSelectionProvider;
  }

  /**
   * Is the specified part selected?
   * 
   * @param lastSelection element to check
   * @return true if the element is the only selected element, false otherwise
   */
  public boolean isSelected(JSObject lastSelection)
  {
    if (fSelectedElements.size() != 1)
    {
      return false;
    }
    // Compared by identity, not equals.
    if (fSelectedElements.get(0) == lastSelection)
    {
      return true;
    }
    return false;
  }

  public GEView getViewer()
  {
    return fGEView;
  }

  public void createGraphicalViewer(Composite parent)
  {
    fGEView = new GEView(parent, SWT.DOUBLE_BUFFERED);
    // The engine must be taken from the view before blockUserActionsOnWebView registers on its
    // load worker.
    fWebEngine = fGEView.getWebEngine();

    addPaintListener();
    addMouseListeners();
    blockUserActionsOnWebView();
    addDragListener();
  }

  /**
   * Adds the {@link IndicationPainter} to show marker lines when user drags a JSF element out of the viewer.
   */
  public void addIndicationPaintListener()
  {
    if (fIndicationPainter != null)
    {
      fGEView.addPaintListener(fIndicationPainter);
      redraw();
    }
  }

  /**
   * Removes the {@link IndicationPainter} to show marker lines when user drags a JSF element out of the viewer.
   */
  public void removeIndicationPaintListener()
  {
    if (fIndicationPainter != null)
    {
      fGEView.removePaintListener(fIndicationPainter);
      redraw();
    }
  }

  /**
   * 
   * @return true if {@link IndicationPainter} is registered and show markers to the viewer
   */
  public boolean isShowMarkers()
  {
    Listener[] paintListeners = fGEView.getListeners(SWT.Paint);
    // SWT wraps typed listeners, so the wrapped listener is what is checked.
    if (Arrays.stream(paintListeners).filter((listener) -> {
      if (listener instanceof TypedListener
              && ((TypedListener)listener).getEventListener() instanceof IndicationPainter)
      {
        return true;
      }
      return false;
    }).count() > 0)
    {
      return true;
    }
    return false;
  }

  private void addPaintListener()
  {
    // SWT notifies paint listeners in the order they were added, so later painters draw over
    // earlier ones.
    fGEView.addPaintListener(new SelectionHighlightPainter(this));
    fGEView.addPaintListener(new HoverElementPainter(this));
    fGEView.addPaintListener(new CaretPainter(this));
    fGEView.addPaintListener(new LoadingIndicationPainter(this));
    addIndicationPaintListener();
  }

  private void addDragListener()
  {
    // Only move operations are offered for dragging.
    DragSource dragSource = new DragSource(fGEView, DND.DROP_MOVE);
    dragSource.setTransfer(new Transfer[] { JSFElementTransfer.getInstance() });
    dragSource.addDragListener(new DragSourceAdapter(this));
  }

  private void addMouseListeners()
  {
    CanvasMouseListener canvasMouseListener = new CanvasMouseListener(this);
    fGEView.addMouseListener(canvasMouseListener);
    fGEView.addMouseMoveListener(canvasMouseListener);
    fGEView.addMouseTrackListener(canvasMouseListener);
  }

  public void setModel(SEModel srcModel)
  {
    // create a new node structure
    GEModel graphicalEditorModel = new GEModel(getWebEngine());
    fModelManager = new XHTMLModelManager(srcModel, graphicalEditorModel);
  }

  public WebEngine getWebEngine()
  {
    return fWebEngine;
  }

  public boolean isLoading()
  {
    return fLoading.get();
  }

  public JSObject getTextRangeSelection()
  {
    return JSObjectOperator.getTextRangeSelection(fWebEngine);
  }

  public void removeNodeIncludeSE(Node node)
  {
    fModelManager.removeNodeIncludeSE(node);
  }

  public Node removeNodeAndAddBrIncludeGEAndSE(Node anchorNode)
  {
    return fModelManager.removeNodeAndAddBrIncludeGEAndSE(anchorNode);
  }

  public Node removeNodeAndAddTwoBrIncludeGEAndSE(Node anchorNode)
  {
    return fModelManager.removeNodeAndAddTwoBrIncludeGEAndSE(anchorNode);
  }

  public Node appendTwoBrElementIncludeGEAndSE(Node node)
  {
    return fModelManager.appendTwoBrElementIncludeGEAndSE(node);
  }

  public Node insertBrBeforeIncludeGEAndSE(Node nextNode)
  {
    return fModelManager.insertBrBeforeIncludeGEAndSE(nextNode);
  }

  public Node insertBrAfterIncludeGEAndSE(Node previousNode)
  {
    return fModelManager.insertBrAfterIncludeGEAndSE(previousNode);
  }

  public XHTMLModelManager getModelManager()
  {
    return fModelManager;
  }

  public void removeNodeIncludeGEAndSE(Node node)
  {
    fModelManager.removeNodeIncludeGEAndSE(node);
  }

  public void encodeFirstWhitespace(Node nextNode)
  {
    Text textNode = GEModelQuery.findFirstText(nextNode);
    if (textNode != null)
    {
      String textNodeValue = textNode.getNodeValue();
      // The empty check guards substring. Leading whitespace, measured by the helper from offset
      // 0, is replaced by the &#160; entity.
      if (!StringUtils.isEmpty(textNodeValue) && StringUtils.isWhitespace(textNodeValue.substring(0, 1)))
      {
        fModelManager.replaceDataIncludeGEAndSE(textNode, 0, SelectionHelper.getRightOffsetIsNotBetweenWhitespace(textNodeValue, 0), "&#160;");
      }
    }
  }

  /**
   * 
   * @param geNode text node on the GE
   * @param textBeforeCaret the text before caret inside GE node
   * @return the mapped SE node, or null if there is none
   */
  public Node addBrAtMiddleOfText(Text geNode, String textBeforeCaret)
  {
    Node node = fModelManager.getJSFNodeByHtmlNode(geNode);
    if (node == null)
    {
      return null;
    }
    // The GE caret offset is the length of the text before it. It is mapped to an SE source
    // offset, then made relative to the node start. For example, node start 120 and source offset
    // 127 give 7.
    int start = textBeforeCaret.length();
    SingleTextSelection selection = new SingleTextSelection(node, start, start);
    int seStartOffset = selection.getOffset();
    int seNodeStartIndex = EditModelQuery.getNodeStartIndex(node);
    int seNodeStartOffset = seStartOffset - seNodeStartIndex;
    fModelManager.insertBrAtMiddleOfText(geNode, seNodeStartOffset);
    return node;
  }

  public Node insertTextBeforeIncludeGEAndSE(String newText, Node nextNode)
  {
    return fModelManager.insertTextBeforeIncludeGEAndSE(newText, nextNode);
  }

  public Node appendTextIncludeGEAndSE(Node geNode, String newText)
  {
    return fModelManager.appendTextIncludeGEAndSE(geNode, newText);
  }

  /**
   * Removed chars according to GE offset and length.
   * @param geAnchorOffset first deleting offset, inclusive
   * @param geLength deleting length
   */
  public int removeCharsIncludeGEAndSE(Text focusNode, int geAnchorOffset, int geLength)
  {
    return replaceCharsIncludeGEAndSE(focusNode, geAnchorOffset, geLength, "");
  }

  /**
   * used only in pasting, do not use for delete node, otherwise, the manually typed text will not be removed in SE
   * 
   * @param jsfText
   * @param startOffset
   * @param endOffset exclusive
   */
  public void removeCharsIncludeGEAnsSEWithoutEncoding(Text jsfText, int startOffset, int endOffset)
  {
    // The lookup only checks that the SE text has a GE counterpart; without one nothing is
    // removed.
    Node node = fModelManager.getHtmlNodeByJSFNode(jsfText);
    if (node != null)
    {
      fModelManager.removeCharsIncludeGEAndSEWithoutEncoding(jsfText, startOffset, endOffset);
    }
  }

  public List<Node> getSelectedNodes()
  {
    return convertToNodes(fSelectedElements.toArray());
  }

  /**
   * Replaces characters in a text node.
   * @param focusNode range starts from this text
   * @param geAnchorOffset start index in {@code text node}
   * @param geLength length of deleting string
   * @param data replacement string
   * @return return the offset movement(+/-) of anchorOffset
   */
  @SuppressWarnings("nls")
  public int replaceCharsIncludeGEAndSE(Text focusNode, int geAnchorOffset, int geLength, String data)
  {
    // Maps the GE text node to its SE node; with no mapping nothing changes and the offset
    // movement is 0.
    Node node = fModelManager.getJSFNodeByHtmlNode(focusNode);
    if (node == null)
    {
      return 0;
    }
    SingleTextSelection selection = new SingleTextSelection(node, geAnchorOffset, geAnchorOffset + geLength);
    int seStartOffset = selection.getOffset();
    int seNodeStartIndex = EditModelQuery.getNodeStartIndex(node);
    int seNodeStartOffset = seStartOffset - seNodeStartIndex;
    int seCount = selection.getLength();
    // A negative SE length means the range runs backwards, so the start moves to its lower end and
    // the length becomes positive. For example, offset 10 with count -3 becomes offset 7 with
    // count 3.
    if (seCount < 0)
    {
      seNodeStartOffset += seCount;
      seCount = -seCount;
    }
    int adjustOffset = fModelManager.replaceDataIncludeGEAndSE(focusNode, seNodeStartOffset, seCount, data);
    // The movement reported by the model is added to the movement from the edit itself: the
    // inserted length, or 0 for a deletion.
    return adjustOffset + getAdjustOffsetByGELength(data, geLength);
  }

  /**
   * handle both text selection and element selection from SE.
   */
  public void handleSelectionFromSE(ISelection selection)
  {
    // Clearing happens first, so a selection that is not both structured and textual leaves the GE
    // empty.
    clearSelection();
    if (selection instanceof IStructuredSelection && selection instanceof ITextSelection)
    {
      IStructuredModel model = fModelManager.getSourceEditorModel();
      boolean selectSameTextRegion = SelectionHelper.isSelectOnSameTextRegion(model, (ITextSelection)selection);
      if (selectSameTextRegion)
      {
        handleTextSelectionFromSE(selection);
      }
      else
      {
        handleElementSelectionFromSE(selection);
      }
    }
  }

  /**
   * handle element selection from SE at enters the GE
   */
  private void handleElementSelectionFromSE(ISelection selection)
  {
    Object[] selections = ((IStructuredSelection)selection).toArray();
    List<Node> selectedNodesInSE = convertToNodes(selections);
    selectAndRevealElements(selectedNodesInSE);
  }

  /**
   * Handle text selection from SE. Selected text is in the same text region like before at GE.
   * It works both selected text and cursor on SE
   */
  private void handleTextSelectionFromSE(ISelection selection)
  {
    int offset = ((ITextSelection)selection).getOffset();
    int length = ((ITextSelection)selection).getLength();
    Object selectionNode = ((IStructuredSelection)selection).getFirstElement();
    if (selectionNode instanceof Node)
    {
      Node targetNode = fModelManager.getHtmlNodeByJSFNode((Node)selectionNode);
      if (targetNode != null)
      {
        // convert selection of SE to node selection on the GE
        IStructuredModel model = fModelManager.getSourceEditorModel();
        TextSelection textSelection = SelectionHelper.convertToGETextSelection(model, offset, length);
        SelectionHelper.selectTextOnGE(fWebEngine, textSelection, targetNode);
      }
    }
  }

  /**
   * only Attr or Node, but not duplicate
   */
  private List<Node> convertToNodes(Object[] selections)
  {
    List<Node> listNodes = new ArrayList<>();
    for (Object object : selections)
    {
      // Attributes are replaced by their owner element. Objects that are not DOM nodes are
      // dropped, and order is kept.
      if (!listNodes.contains(object))
      {
        if (object instanceof Attr)
        {
          Element owner = ((Attr)object).getOwnerElement();
          if (!listNodes.contains(owner))
          {
            listNodes.add(owner);
          }
        }
        else if (object instanceof Node)
        {
          listNodes.add((Node)object);
        }
      }
    }
    return listNodes;
  }

  /**
   * When insert data, offset input is 1(when only one character). So we must move 1 character offset to
   * left. If it is delete operation, the impact offset is just the deletion offset. Because end offset and
   * start offset is same position. So, it is no necessary to adjust them.
   * @param data insert data
   * @param geLength GE length
   * @return adjust offset
   */
  private int getAdjustOffsetByGELength(String data, int geLength)
  {
    // Non-empty data moves the offset by its length, so "ab" gives 2. With empty data, a positive
    // length gives 0 and a zero or negative length is returned unchanged.
    if (data != null && !data.isEmpty())
    {
      return data.length();
    }
    // for delete key
    if (geLength > 0)
    {
      return 0;
    }
    return geLength;
  }

  /**
   * Replaces a node by a {@code BR}
   */
  public void replaceChildByBR(Node node)
  {
    fModelManager.replaceChildByBR(node);
  }

  /**
   * Sets the mouse hover element.
   * @param hoverNode
   */
  public void setHoverElement(Element hoverNode)
  {
    // Identity check: setting the same element again causes no redraw.
    if (hoverNode == fHoverElement)
    {
      return;
    }
    fHoverElement = hoverNode;
    redraw();
  }

  public Element getHoverElement()
  {
    return fHoverElement;
  }

  /**
   * 
   * @return the position of the GE caret
   */
  public GraphicalPosition getCarretPosition()
  {
    return fCaretPosition;
  }

  /**
   * Sets the GE cursor position.
   * Does not trigger SE selection got changed.
   * 
   * @param caretPosition
   */
  public void setCaretPosition(GraphicalPosition caretPosition)
  {
    // The argument must not be null because equals is called on it. The field starts null, so the
    // first call always stores and redraws.
    if (caretPosition.equals(fCaretPosition))
    {
      return;
    }
    fCaretPosition = caretPosition;
    redraw();
  }

  /**
   * Get manager of Document changed handlers.
   * Manager is created on first use.
   * @return fDocChangedHandlerManager
   */
  public DocumentChangedHandler getDocumentChangedHandlerManager()
  {
    if (fDocChangedHandlerManager == null)
    {
      fDocChangedHandlerManager = new DocumentChangedHandler(this);
    }
    return fDocChangedHandlerManager;
  }

  public void reloadContent()
  {
    // content reload
    fGEStateManager.saveState();
    // State is saved before clearSelection wipes caret, hover and selection, so resume can restore
    // them. Loading stays true until resume runs.
    fLoading.set(true);
    clearSelection();
    getWebEngine().loadContent(DEFAULT_CONTENT);
  }

  /**
   * Sets element used for indicating where the JSF element is about to added
   * @param mappedHtmlNode
   */
  public void setAboutToSelect(Node mappedHtmlNode)
  {
    // Null clears the marker; otherwise the mapped XHTML node is stored.
    if (mappedHtmlNode == null)
    {
      fAboutToSelect = null;
    }
    else
    {
      fAboutToSelect = fModelManager.getXHTMLNodeByHtmlNode(mappedHtmlNode);
    }
  }

  /**
   * Gets element used for indicating where the JSF element is about to be added
   * @return node the node about to select
   */
  public XHTMLNode getAboutToSelect()
  {
    return fAboutToSelect;
  }

  public void updateCursorState()
  {
    Cursor cursor = getCurrentCursor();
    fGEView.setCursor(cursor);
  }

  /**
   * get cursor on canvas relating with element under mouse
   */
  private Cursor getCurrentCursor()
  {
    // The text cursor is shown only when the target about to be selected is a text node.
    if (fAboutToSelect != null && SelectionDetectorUtil.isTextNode(fAboutToSelect.getHTMLNode()))
    {
      return GEView.TEXT_CURSOR;
    }
    return GEView.DEFAULT_CURSOR;
  }

  /**
   * Replace all children of node by BR includes SE.
   * It remove all children include GE and SE, then add a BR element inside GE and SE.
   * @param parentNode
   * @return inserted BR element
   */
  public Node replaceAllChildrenByBR(Node parentNode)
  {
    // Returns null and removes nothing when the parent has no mapped XHTML node.
    XHTMLNode nodeOnMap = fModelManager.getXHTMLNodeByHtmlNode(parentNode);
    if (nodeOnMap != null)
    {
      nodeOnMap.removeAllChildrenIncludeGEAndSE();
      return fModelManager.appendBrIncludeGEAndSE(parentNode);
    }
    return null;
  }

  public GEStateManager getStateManager()
  {
    return fGEStateManager;
  }

  public MissingMemberCreatedHandler getMissingMemberCreatedHandler()
  {
    return fMissingMemberCreatedHandler;
  }

  void initMissingMemberCreatedHandler()
  {
    // Created once and kept until release.
    if(fMissingMemberCreatedHandler == null)
      {
      fMissingMemberCreatedHandler = new MissingMemberCreatedHandler(this);
      }
  }
}
