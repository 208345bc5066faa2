/*
 * Handles a Backspace keydown by choosing a removal processor from the type of the editor's
 * current selection and running it before the inherited FullPreventHandler handling. Text
 * selections get backspace-specific processors, while element selections are removed as one or
 * several elements.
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
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.backspace.BackspaceMultipleTextProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.backspace.BackspaceSingleTextProcessor;

import org.eclipse.jface.viewers.ISelection;
import org.w3c.dom.events.Event;

/**
 * <p>Delete the previous character of the current text selection.</p>
 */
public class BackspaceActionHandler extends FullPreventHandler {

  private GEController fGEController;

  public BackspaceActionHandler(GEController geController, Event eventObject) {
    super(eventObject);
    fGEController = geController;
  }

  @Override
  public void handle() {
    ISelection selection = fGEController.getSelectionProvider().getSelection();
    IProcessor processor = createProcessor(selection);
    // A selection of any other type, or a null selection, yields no processor, so only the
    // inherited handling runs.
    if (processor != null) {
      processor.process();
    }
    // Runs after the processor, so the document has already changed when the inherited event
    // handling takes place.
    super.handle();
  }

  private IProcessor createProcessor(ISelection selection) {
    if (selection instanceof SingleTextSelection) {
      return new BackspaceSingleTextProcessor(fGEController, (SingleTextSelection) selection);
    } else if (selection instanceof MultiTextSelection) {
      return new BackspaceMultipleTextProcessor(fGEController, (MultiTextSelection) selection);
    } else if (selection instanceof EmptyElementSelection) {
      // Reached for EmptyElementSelection ahead of the ElementSelection test, so it takes the
      // single-element processor even if it is also an ElementSelection.
      return new RemovingElementProcessor(fGEController);
    } else if (selection instanceof ElementSelection) {
      return new RemovingElementsProcessor(fGEController);
    } else {
      return null;
    }
  }
}
