/*
 * Inserts a typed character at the current selection. The character code comes from the WebKit
 * keyboard event in the constructor, and a processor is chosen by the selection's type: single
 * text, multi text or empty element. The processor runs before the default key action is
 * prevented, so the character enters the document only through the controller.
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

import com.sun.webkit.dom.KeyboardEventImpl;

import org.eclipse.jface.viewers.ISelection;
import org.w3c.dom.events.Event;

public class TypeActionHandler extends FullPreventHandler {

  private GEController fGEController;
  
  private int fCharCode;

  public TypeActionHandler(GEController geController, Event eventObject) {
    super(eventObject);
    fGEController = geController;
    // For an event that is not a KeyboardEventImpl, fCharCode keeps its default of 0.
    if (eventObject instanceof KeyboardEventImpl) {
      fCharCode = ((KeyboardEventImpl) eventObject).getCharCode();
    }
  }

  @Override
  public void handle() {
    ISelection selection = fGEController.getSelectionProvider().getSelection();
    IProcessor processor = createProcessor(selection);
    if (processor != null) {
      processor.process();
    }
    super.handle();
  }

  private IProcessor createProcessor(ISelection selection) {
    // Character.toChars turns the code point into one or two chars, so 97 becomes "a" and a
    // supplementary code point becomes a surrogate pair. A code of 0 still yields a one-character
    // string.
    String newChar = String.valueOf(Character.toChars(fCharCode));
    if (selection instanceof SingleTextSelection) {
      return new InsertIntoSingleTextProcessor(fGEController, newChar);
    } else if (selection instanceof MultiTextSelection) {
      return new InsertIntoMultiTextProcessor(fGEController, newChar, 
              (MultiTextSelection) selection);
    } else if (selection instanceof EmptyElementSelection) {
      return new InsertIntoEmptyElementProcessor(fGEController, newChar);
    }
    return null;
  }
}
