/*
 * Handles a cut. After the inherited FullPreventHandler handling, the selected text goes to the
 * system clipboard through ActionHandlerHelper and is then removed from the document. Only text
 * selections are removed; other selection types keep their content even though the clipboard was
 * already filled.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.MultiTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.SingleTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingMultipleTextProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.backspace.BackspaceSingleTextProcessor;

import org.eclipse.jface.viewers.ISelection;
import org.w3c.dom.events.Event;

/**
 * <p>A CutActionHandler specifies behaviors when user does cut action with keyboard or context menu.</p>
 */
public class CutActionHandler extends FullPreventHandler {
   
   private GEController fGEController;
   
   private ActionHandlerHelper fActionHandlerHelper;

   /**
    * Creates a CutActionHandler with an underlied event.
    * @param geController 
    * @param eventObject
    */
   public CutActionHandler(GEController geController, Event eventObject) {
      super(eventObject);
      fGEController = geController;
      fActionHandlerHelper = new ActionHandlerHelper(fGEController);
   }

   /**
    * This method will be called when Cut event occured. 
    */
   @Override
   public void handle() {
      super.handle();
      // Runs before removal, so the clipboard receives the text that is about to be deleted.
      fActionHandlerHelper.putSelectedContentIntoClipboard();
      ISelection selection = fGEController.getSelectionProvider().getSelection();
      // An empty selection skips removal entirely, but the clipboard step above has already run.
      if (!selection.isEmpty()) {
        IProcessor processor = createProcessor(selection);
        if (processor != null) {
           processor.process();
        }
      }
   }

   /**
    * @param selection
    * @return suitable processor
    */
   private IProcessor createProcessor(ISelection selection) {
     if (selection instanceof SingleTextSelection) {
       // A single text selection reuses the backspace processor to remove the selected text.
       return new BackspaceSingleTextProcessor(fGEController, (SingleTextSelection) selection);
     } else if (selection instanceof MultiTextSelection) {
       return RemovingMultipleTextProcessor.create(fGEController, (MultiTextSelection) selection);
     } else {
       // Any other selection type, including element selections, yields no processor, so cut never
       // removes elements.
       return null;
     }
   }
}
