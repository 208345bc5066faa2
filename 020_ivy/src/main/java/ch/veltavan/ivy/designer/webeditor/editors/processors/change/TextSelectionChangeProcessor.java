package ch.veltavan.ivy.designer.webeditor.editors.processors.change;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.Arrays;

import netscape.javascript.JSObject;

import org.w3c.dom.Node;

/**
 * Processor that selects the current text range when its base node is mapped
 */
public class TextSelectionChangeProcessor implements IProcessor
{
  private GEController fGEController;

  public TextSelectionChangeProcessor(GEController geController)
  {
    fGEController = geController;
  }
  
  @Override
  public void process()
  {
    // The range object itself becomes the selection, not its base node.
    JSObject rangeSelection = fGEController.getTextRangeSelection();
    Node baseNode = JSObjectOperator.getBaseNode(rangeSelection);
    // If the base node is not mapped, the current selection stays as it is. Otherwise it is
    // replaced by this single range.
    if(DOMHelper.isNodeMapped(baseNode))
    {
      // set the rangeNode as selection when among the valid elements
      fGEController.setSelectedElements(Arrays.asList(rangeSelection));
    }
  }
}
