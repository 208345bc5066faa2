/*
 * Dispatches text messages of the form "<messageId>:<content>" to client actions. Only
 * COPY_TO_CLIPBOARD does anything: it puts the content on the system clipboard.
 */
package ch.veltavan.ivy.richdialog.client;

import ch.veltavan.ivy.ulc.shared.MessageType;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public final class MessageService {

  private MessageService() {
  }
  
  public static void handleMessage(String msg) {
    if (msg == null) {
      return;
    }
    // messages have the form "<messageId>:<content>"
    for (MessageType messageId : MessageType.values()) {
      // Both the id prefix and a colon right after it must match, so an id that is only a prefix
      // of a longer id is not taken by mistake. For example, "ID:abc" passes "abc" on.
      if (msg.startsWith(messageId.getMessageId()) && ':' == msg.charAt(messageId.getMessageId().length())) {
        handleMessage(messageId, msg.substring(messageId.getMessageId().length() + 1));
        // Only the first matching type is handled; a message with no matching type is ignored.
        break;
      }
    }
  }
  
  private static void handleMessage(MessageType messageId, String content) {
    switch (messageId) {
      case COPY_TO_CLIPBOARD:
        StringSelection strSelection = new StringSelection(content);
        // The selection is also passed as its own clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(strSelection, strSelection);
        break;
    default:
      break;
    }
  }
}
