/*
 * Toggles one element in the graphical editor's selection. Without Ctrl the selection is cleared
 * first. The element is then removed if present or added if absent, and the resulting list is
 * written back to the controller.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.change;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;

import java.util.ArrayList;
import java.util.List;

import netscape.javascript.JSObject;

public class ElementSelectionChangeProcessor implements IProcessor
{
  private GEController fGEController;
  private JSObject fSelectedElement;
  private boolean fIsCtrl;

  public ElementSelectionChangeProcessor(GEController controller, JSObject element, boolean isCtrl)
  {
    fGEController = controller;
    fSelectedElement = element;
    fIsCtrl = isCtrl;
  }
  
  @Override
  public void process()
  {
    if(!fIsCtrl)
      fGEController.clearSelection();
    
    // A new list is built, so the collection returned by the controller is never changed in place.
    List<JSObject> selectedElements = new ArrayList<>();
    selectedElements.addAll(fGEController.getSelectedElements());
    
    // With Ctrl, clicking an element that is already selected deselects it, and clicking any other
    // element adds it to the existing selection.
    if(selectedElements.contains(fSelectedElement))
    {
      selectedElements.remove(fSelectedElement);
    }
    else
    {
      selectedElements.add(fSelectedElement);
    }
    
    fGEController.setSelectedElements(selectedElements);
  }
}
