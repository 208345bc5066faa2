/*
 * Starts and feeds drags that begin in the graphical editor. dragStart takes the node the
 * controller is about to select and lets the drag begin only if DragDropQuery.canMove allows it,
 * storing that node in the JSFElementTransfer singleton. dragSetData hands the same node to
 * supported transfer types, and dragFinished clears the stored data.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.trackers;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.JSFElementTransfer;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.DragDropQuery;

import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drag source handler of the graphical editor.
 * <p>
 * the main purpose is to provide the data of this transfer.
 */
public class DragSourceAdapter extends org.eclipse.swt.dnd.DragSourceAdapter {

  private GEController fGEController;
  
  public DragSourceAdapter(GEController controller) {
    fGEController = controller;
  }
  
  public void dragStart(DragSourceEvent event) {
    XHTMLNode targetNode = fGEController.getAboutToSelect();
    
    if (DragDropQuery.canMove(targetNode)) {
      JSFElementTransfer.getInstance().setData(targetNode);
      // With doit set to true, SWT lets the drag begin; setting it to false in the else branch
      // cancels the drag.
      event.doit = true;
    }
    else {
      event.doit = false;
    }
  }

  public void dragSetData(DragSourceEvent event) {
    if (JSFElementTransfer.getInstance().isSupportedType(event.dataType)) {
      XHTMLNode targetNode = fGEController.getAboutToSelect();
      // If no node is about to be selected, event.data stays unset.
      if (targetNode != null) {
        event.data = targetNode;
      }
    }
  }

  public void dragFinished(DragSourceEvent event) {
    // The data is cleared whether or not a drop happened, so the stored node does not outlive this
    // drag.
    JSFElementTransfer.getInstance().setData(null);
  }
}
