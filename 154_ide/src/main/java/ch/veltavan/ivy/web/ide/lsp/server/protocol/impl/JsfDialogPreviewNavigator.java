/*
 * Handles JSF dialogs when a web IDE client is found for them; navigation only asks each client to
 * open the dialog's editor, ignoring the id and every reply.
 */
package ch.veltavan.ivy.web.ide.lsp.server.protocol.impl;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.web.ide.rest.hd.HdBean;

public class JsfDialogPreviewNavigator implements WebIdeDialogPreviewNavigator {
  @Override
  public boolean canHandle(IUserDialog userDialog) {
    if (!userDialog.isJsf()) {
      return false;
    }
    if (clientsOf(userDialog).isEmpty()) {
      return false;
    }
    return true;
  }

  @Override
  public void navigate(IUserDialog userDialog, String id) {
    var hdBean = HdBean.of(userDialog);
    clientsOf(userDialog).forEach(client -> client.openFormEditor(hdBean));
  }
}
