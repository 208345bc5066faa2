/*
 * Copies the editor's current text range selection into the system clipboard for the cut and copy
 * handlers.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class for the CutActionHandler and CopyActionHandler.
 */
public class ActionHandlerHelper {

   private GEController fGEController;

   public ActionHandlerHelper(GEController geController) {
      fGEController = geController;
   }

   /**
    * <p>Puts the selected content into system clipboard.</p>
    */
   public void putSelectedContentIntoClipboard() {
      // When the selection is empty nothing is written and the clipboard keeps its previous
      // content; otherwise the clipboard content is replaced by the plain string.
      String selectedText = getSelectedText();
      if (StringUtils.isNotEmpty(selectedText)) {
         javafx.scene.input.Clipboard clipboard = Clipboard.getSystemClipboard();
         ClipboardContent clipboardContent = new ClipboardContent();
         clipboardContent.putString(selectedText);
         clipboard.setContent(clipboardContent);
      }
   }

   private String getSelectedText() {
      JSObject textRangeSelection = fGEController.getTextRangeSelection();
      // A null selection is treated as empty text, so nothing reaches the clipboard.
      String selectedText = textRangeSelection != null ? textRangeSelection.toString() : "";
      return selectedText.replaceAll("\\xA0", " ");  //xA0 represents a non-breaking space
   }

}
