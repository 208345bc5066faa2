/*
 * Pastes system clipboard text into the editor. The processor is chosen by the type of the current
 * selection: single text, multi text or empty element. It runs before super.handle(), which
 * prevents the WebView's own paste, so only the processor's insertion reaches the document.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.EmptyElementSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.MultiTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.SingleTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.insert.InsertIntoEmptyElementProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.insert.InsertIntoMultiTextProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.insert.InsertIntoSingleTextProcessor;

import javafx.scene.input.Clipboard;

import org.eclipse.jface.viewers.ISelection;
import org.w3c.dom.events.Event;

public class PasteActionHandler extends FullPreventHandler {

  private GEController fGEController;

  public PasteActionHandler(GEController geController, Event eventObject) {
    super(eventObject);
    fGEController = geController;
  }

  @Override
  public void handle() {
    ISelection selection = fGEController.getSelectionProvider()
        .getSelection();
    IProcessor processor = createProcessor(selection);
    if (processor != null) {
      processor.process();
    }
    super.handle();
  }

  /**
   * The clipboard is read before the selection type is checked, even when no processor matches.
   * Any other selection type returns null, so the paste is only cancelled and nothing is inserted.
   */
  private IProcessor createProcessor(ISelection selection) {
    String pasteData = Clipboard.getSystemClipboard().getString();
    if (selection instanceof SingleTextSelection) {
      return new InsertIntoSingleTextProcessor(fGEController, pasteData);
    } else if (selection instanceof MultiTextSelection) {
      return new InsertIntoMultiTextProcessor(fGEController, pasteData,
          (MultiTextSelection) selection);
    } else if (selection instanceof EmptyElementSelection) {
      return new InsertIntoEmptyElementProcessor(fGEController, pasteData);
    }
    return null;
  }

}
