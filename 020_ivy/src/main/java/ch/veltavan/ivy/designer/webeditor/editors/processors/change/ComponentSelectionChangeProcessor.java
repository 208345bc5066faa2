/*
 * Builds a new graphical editor selection from a set of DOM nodes. Without Ctrl the controller's
 * selection is cleared first; with Ctrl the nodes are added to what is already selected. The
 * combined list goes back to the controller in one setSelectedElements call.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.change;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import netscape.javascript.JSObject;

import org.w3c.dom.Node;

public class ComponentSelectionChangeProcessor implements IProcessor
{
  private GEController fGEController;
  private Node[] fSelectedElements;
  private boolean fIsCtrl;

  public ComponentSelectionChangeProcessor(GEController controller, Node[] elements, boolean isCtrl)
  {
    fGEController = controller;
    // The array is copied, so later changes by the caller do not alter the nodes processed; a null
    // array throws here.
    fSelectedElements = Arrays.copyOf(elements, elements.length);
    fIsCtrl = isCtrl;
  }
  
  @Override
  public void process()
  {
    if(!fIsCtrl)
      fGEController.clearSelection();
    
    List<JSObject> selectedElements = new ArrayList<>();
    selectedElements.addAll(fGEController.getSelectedElements());
    
    if(fSelectedElements!=null && fSelectedElements.length>0)
    {
      for (Node node : fSelectedElements)
      {
        // Each node is cast to JSObject and appended without a duplicate check, so with Ctrl a
        // node that is already selected appears twice.
        selectedElements.add((JSObject) node);
      }
    }
    
    fGEController.setSelectedElements(selectedElements);
  }
}
