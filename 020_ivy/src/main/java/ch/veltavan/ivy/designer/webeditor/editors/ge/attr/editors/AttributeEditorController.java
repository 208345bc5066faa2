/*
 * Keeps one attribute editor controller per graphical editor view, creating it on demand and
 * dropping it when the view is disposed. Each controller moves its open composite editor over the
 * edited HTML node whenever the view repaints. A workbench window listener, registered once when
 * the class loads, cancels open editors when the window is deactivated.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLCompositeNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEView;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.AbstractAttributeController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.IAttributeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners.WindowAdapter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;

import java.util.HashMap;
import java.util.Map;

import netscape.javascript.JSObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class AttributeEditorController extends AbstractAttributeController {

  /**
   * Static and shared by all views; each entry is removed by its view's dispose listener.
   */
  private static Map<GEView, AttributeEditorController> instancesMap = new HashMap<GEView, AttributeEditorController>();

  private AttributeEditorController(final GEController geController) {
    super(geController);
    initListeners();
  }
    
  static {
    // Runs once, when the class is first loaded; deactivating the window cancels every open
    // composite editor except those with a modal dialog open.
    PlatformUI.getWorkbench().addWindowListener(new WindowAdapter() {
      @Override
      public void windowDeactivated(IWorkbenchWindow workbenchWindow) {
        for (AttributeEditorController editorController : instancesMap.values()) {
          if (editorController.isEditing()) {
            editorController.closeOpeningEditor();
          }
        }
      }
    });
  }
  
  /**
   * Returns null when the view is disposed and no controller was registered for it.
   */
  public static AttributeEditorController getInstance(final GEController geController) {
    GEView geView = geController.getViewer();
    AttributeEditorController controller = instancesMap.get(geView);

    if ( !geView.isDisposed() && controller == null) {
      controller = new AttributeEditorController(geController);

      geView.addDisposeListener(event -> {
          instancesMap.remove(event.widget);
      });
      instancesMap.put(geView, controller);
    }
    return controller;
  }
  
  @Override
  protected IAttributeEditor createEditor(Element jsfElement) {
    return AttributeEditorFactory.createEditor(this.getGEView(), jsfElement);
  }

  private void initListeners() {
    listenWhenContainerChangeThenUpdateEditorPosition();
  }

  private void listenWhenContainerChangeThenUpdateEditorPosition() {
    // Repositioning on each paint of the view keeps the editor aligned with its node as the page
    // changes.
    this.getGEView().addListener(SWT.Paint, event ->  {
        updateEditorPosition();
    });
  }

  private void updateEditorPosition() {
    XHTMLNode nodeOnAction = getEditingXHTMLNode();
    if (nodeOnAction != null && this.getOpeningEditor() instanceof AbstractCompositeEditor) {
      Node editingNode = null;
      // A composite node is positioned by its first HTML node.
      if ((nodeOnAction instanceof XHTMLCompositeNode)) {
        editingNode = ((XHTMLCompositeNode) nodeOnAction).getAllHTMLNodes().get(0);
      }  else {
        editingNode = nodeOnAction.getHTMLNode();      
      }
      
      // Only nodes backed by a JavaScript object yield a bounding rectangle; for other nodes the
      // editor stays where it is.
      if (editingNode instanceof JSObject) {
        Rectangle nodeBounding = BoundingRectangleUtil.getBoundingClientRect((JSObject) editingNode);
        if (nodeBounding != null) {
          ((AbstractCompositeEditor) this.getOpeningEditor()).setPosition(nodeBounding.x, nodeBounding.y);
        }        
      }      
    }    
  }

  private void closeOpeningEditor() {   
    if ((this.getOpeningEditor() instanceof AbstractCompositeEditor) 
        && !this.getOpeningEditor().isOpenModalDialog()) {      
        this.getOpeningEditor().closeEditor(IAttributeEditor.ReturnCode.CANCEL);
    }    
  }
}
