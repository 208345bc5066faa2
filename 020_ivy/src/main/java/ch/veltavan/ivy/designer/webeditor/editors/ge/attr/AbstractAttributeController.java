/*
 * Drives the editing of one node's attributes: editAttributes asks the subclass for an editor for
 * the node's JSF element, shows it, subscribes to its close and commit events and lays out the
 * view. Commits go to listeners built around the JSF element itself. When the editor closes with
 * SUBMIT, the JSF node is formatted, the rendered page is reconverted from it and the node is
 * selected again. On every close the stored node and editor are cleared, and a synthetic mouse
 * move is sent to the view if the cursor is over it.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLCompositeNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEView;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data.DataTableValueBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners.CommitAttributeChangedListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners.CommitDatasourceListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.CommandFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.TabViewHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

import org.eclipse.gef.commands.Command;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractAttributeController 
{  
  private GEController fGEController; 

  private XHTMLNode fEditingXHTMLNode;
  private IAttributeEditor fOpeningEditor;

  /**
   * True while an editor reference is held, that is, from an editAttributes call whose subclass
   * returned an editor until that editor's close listener clears it.
   */
  protected boolean isEditing() {
    if (fOpeningEditor != null) {
      return true;
    }
    return false;
  } 
  
  /**
   * Nodes whose JSF node is not an Element, and elements for which the subclass returns no editor,
   * get no editor shown and no listeners.
   */
  public void editAttributes(XHTMLNode nodeToEdit) {
    Node jsfNode = nodeToEdit.getJSFNode();
    if (jsfNode instanceof Element) {
      fOpeningEditor = createEditor((Element) jsfNode);
      if (fOpeningEditor != null) {    
        // Stored before show and listenOnEditorEvents, because listenOnEditorEvents casts this
        // node's JSF node and the close listener later reads it.
        this.fEditingXHTMLNode = nodeToEdit;
        
        fOpeningEditor.show();        
        listenOnEditorEvents(fOpeningEditor);
        fGEController.getViewer().layout();
      }
    }
  }

  protected AbstractAttributeController(GEController geController) {
    fGEController = geController;
  }
  
  protected GEView getGEView() {
    return fGEController.getViewer();
  }
  
  protected XHTMLNode getEditingXHTMLNode() {
    return fEditingXHTMLNode;
  }
  
  protected IAttributeEditor getOpeningEditor() {
    return fOpeningEditor;
  }

  /**
   * Returns the editor for the element, or null when there is nothing to edit, in which case
   * editAttributes skips showing and listening.
   */
  protected abstract IAttributeEditor createEditor(Element element);
  
  private void listenOnEditorEvents(IAttributeEditor editor) {
    // Reselection runs after the reconvert step, so it looks up the HTML nodes as they are once
    // reconversion is done.
    editor.addCloseListener(returnCode -> {
      if (returnCode == IAttributeEditor.ReturnCode.SUBMIT) {
        DOMHelper.formatNode(fEditingXHTMLNode.getJSFNode());
        updateEditingNodeOnGE();
        reselectEditingNode();
      }
      // Runs for both SUBMIT and CANCEL, ending the editing state.
      cleanReferences();
      refreshAboutToSelectElement();
    });
    // The listeners keep this element themselves rather than reading the field, so commits still
    // reach it after cleanReferences nulls the field.
    IDOMElement jsfNode = (IDOMElement)getEditingXHTMLNode().getJSFNode();
    // Data table value browsers also get a datasource listener, registered first, so it runs
    // before the attribute listener.
    if (editor instanceof DataTableValueBrowser) {
      editor.addCommitListener(new CommitDatasourceListener(jsfNode));
    }
    editor.addCommitListener(new CommitAttributeChangedListener(jsfNode));
  }
  
  /**
   * Converts the screen cursor position to view coordinates and fires MouseMove only inside the
   * view. For example, on an 800x600 view, a relative point (-5, 10) fires nothing, while (40, 10)
   * fires an event at (40, 10).
   */
  private void refreshAboutToSelectElement() {
    Point cursorLocation = Display.getCurrent().getCursorLocation();
    GEView geView = fGEController.getViewer();
    Point relativeCursorLocation = geView.toControl(cursorLocation);
    Rectangle bounds = geView.getBounds();
    // getBounds is relative to the parent, so a rectangle at origin with the view's size is used
    // to test the control-relative point.
    if (new Rectangle(0, 0, bounds.width, bounds.height).contains(relativeCursorLocation)) {
      Event event = new Event();
      event.x = relativeCursorLocation.x;
      event.y = relativeCursorLocation.y;
      geView.notifyListeners(SWT.MouseMove, event);
    }
  }

  /**
   * A composite node contributes all its HTML nodes; any other node contributes the single HTML
   * node mapped from its JSF node. Tab elements among them are activated before the selection is
   * set.
   */
  private void reselectEditingNode() {
    XHTMLModelManager modelManager = fGEController.getModelManager();
    List<JSObject> htmlNodes = new ArrayList<>();
    if (fEditingXHTMLNode instanceof XHTMLCompositeNode) {
      for (Node node : ((XHTMLCompositeNode)fEditingXHTMLNode).getAllHTMLNodes()) {
        htmlNodes.add((JSObject)node);
      }
    } else {
      JSObject htmlNode = (JSObject)modelManager.getHtmlNodeByJSFNode(fEditingXHTMLNode.getJSFNode());
      htmlNodes.add(htmlNode);
    }
      
    for (JSObject htmlNode : htmlNodes) {
      // The JavaFX DOM objects are JSObjects that also implement DOM Element, which is why this
      // cast is checked.
      if (htmlNode instanceof Element && TabViewHelper.isTabElement((Element) htmlNode)) {
        TabViewHelper.activateTab((Element) htmlNode);
      }
    }
    fGEController.setSelectedElements(htmlNodes);

  }

  /**
   * Builds a reconvert command with a Primefaces script invoker and runs it directly, only when
   * canExecute allows it.
   */
  private void updateEditingNodeOnGE() {
    XHTMLModelManager modelManager = fGEController.getModelManager();
    WebEngine webEngine = fGEController.getViewer().getWebEngine();
    PrimefacesScriptInvoker scriptInvoker = new PrimefacesScriptInvoker(modelManager, webEngine);
    XHTMLNode updateNode = fEditingXHTMLNode;
    // For a Primefaces tab inside a tabs container, the whole container is reconverted instead of
    // the tab alone.
    if (shouldUpdateFromParent()) {
      updateNode = fEditingXHTMLNode.getParent();
    }
    Command command = CommandFactory.createReconvertCommand(updateNode.getJSFNode(), scriptInvoker);
    if (command.canExecute()) {
      command.execute();
    }
  }
  
  private boolean shouldUpdateFromParent() {
    // The parent is checked for null before its JSF node is read.
    if (PrimefacesHelper.isTab(fEditingXHTMLNode.getJSFNode()) 
      && fEditingXHTMLNode.getParent() != null 
      && PrimefacesHelper.isTabsContainer(fEditingXHTMLNode.getParent().getJSFNode()))
    {
      return true;
    }
    return false;
  }
  
  private void cleanReferences() {
    fOpeningEditor = null;
    fEditingXHTMLNode = null;
  }
}
