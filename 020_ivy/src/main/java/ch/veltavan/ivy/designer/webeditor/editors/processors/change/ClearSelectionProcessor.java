/*
 * Wraps the controller's clearSelection so that clearing the graphical editor's selection runs
 * through the same process() entry point as the other processors.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.change;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;

/**
 * Processor that clears all selection in the graphical editor
 */
public class ClearSelectionProcessor implements IProcessor
{
  private GEController fGEController;

  public ClearSelectionProcessor(GEController gEController)
  {
    fGEController = gEController;
  }
  
  @Override
  public void process()
  {
    fGEController.clearSelection();
  }
}
