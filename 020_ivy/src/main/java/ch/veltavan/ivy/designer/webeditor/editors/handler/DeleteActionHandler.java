/*
 * Handles a Delete keydown by picking a removal processor from the type of the editor's current
 * selection and running it before the inherited FullPreventHandler handling. It mirrors
 * BackspaceActionHandler and differs only in the processors used for single and multiple text
 * selections. Element selections go to the same element-removing processors.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.ElementSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.EmptyElementSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.MultiTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.SingleTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingElementProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingElementsProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.delete.DeleteMultipleTextProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.delete.DeleteSingleTextProcessor;

import org.eclipse.jface.viewers.ISelection;
import org.w3c.dom.events.Event;

/**
 * <p>A DeleteActionHandler will handle deleting text or element.</p>
 */
public class DeleteActionHandler extends FullPreventHandler {

  private GEController fGEController;

  public DeleteActionHandler(GEController geController, Event eventObject) {
    super(eventObject);
    fGEController = geController;
  }

  @Override
  public void handle() {
    ISelection selection = fGEController.getSelectionProvider().getSelection();
    IProcessor processor = createProcessor(selection);
    // No processor is created for null or unrecognised selections, and then only the inherited
    // handling runs.
    if (processor != null) {
      processor.process();
    }
    // Runs after the processor, so the document has changed before the inherited event handling
    // takes place.
    super.handle();
  }

  private IProcessor createProcessor(ISelection selection) {
    if (selection instanceof SingleTextSelection) {
      return new DeleteSingleTextProcessor(fGEController, (SingleTextSelection) selection);
    } else if (selection instanceof MultiTextSelection) {
      return new DeleteMultipleTextProcessor(fGEController, (MultiTextSelection) selection);
    } else if (selection instanceof EmptyElementSelection) {
      // EmptyElementSelection is checked ahead of ElementSelection, so it reaches the
      // single-element processor even if it is also an ElementSelection.
      return new RemovingElementProcessor(fGEController);
    } else if (selection instanceof ElementSelection) {
      return new RemovingElementsProcessor(fGEController);
    } else {
      return null;
    }
  }

}
