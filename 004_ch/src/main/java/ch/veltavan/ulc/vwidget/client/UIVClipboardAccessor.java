/*
 * Copies text to the system clipboard, reads the clipboard back to check the copy, and reports
 * success or failure to the server side by invoking a named method.
 */
package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.common.SystemClipboard;

import com.solvozo.base.client.UIProxy;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

public class UIVClipboardAccessor extends UIProxy{

  private static final Logger LOGGER = LogManager.getLogger(UIVClipboardAccessor.class.getName());

  public void copyContentToClipboard(String content){
    String errorMsg = null;
    boolean isSucceed = false;
    SystemClipboard.copy(content);
    String clipboardText = SystemClipboard.asString();

    // A null content only counts as copied when the clipboard reads back null as well.
    if(content == null){
      isSucceed = clipboardText == null;
    }else{
      isSucceed = content.equals(clipboardText);
    }

    if (isSucceed) {
      LOGGER.info("copy data: " + clipboardText);
      invokeULC("accessClipboardSuccess", new Object[0]);
    } else {
      errorMsg = "Copy Text to Client clipboard failed!";
      // The failure call carries the message as its single argument, while the success call
      // carries none.
      invokeULC("accessClipboardFailed", new Object[]{errorMsg});
    }
  }
}
