/*
 * Navigates the preview of Form dialogs in the web IDE. It applies only when the dialog's view
 * technology is Form and at least one web IDE client is found for the dialog. Navigation asks
 * every such client to open the form editor. Once a client confirms, it selects the element named
 * by the id in each form client.
 */
package ch.veltavan.ivy.web.ide.lsp.server.protocol.impl;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl.DefaultFormServer;
import ch.veltavan.ivy.web.ide.lsp.server.protocol.WebIdeClient;
import ch.veltavan.ivy.web.ide.rest.hd.HdBean;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;

public class FormDialogPreviewNavigator implements WebIdeDialogPreviewNavigator {
  @Override
  public boolean canHandle(IUserDialog userDialog) {
    if (!"Form".equals(userDialog.getViewTechnologyId())) {
      return false;
    }
    if (clientsOf(userDialog).isEmpty()) {
      return false;
    }
    return true;
  }
  
  @Override
  public void navigate(IUserDialog userDialog, String id) {
    List<WebIdeClient> clients = clientsOf(userDialog);
    if (clients.isEmpty()) {
      return;
    }
    // Strips the prefix, so "form:button1" gives "button1"; an id without "form:" gives an empty
    // string.
    var elementId = StringUtils.substringAfter(id, "form:");
    var hdBean = HdBean.of(userDialog);
    CompletableFuture<Boolean>[] futures = clients.stream()
            .map(client -> client.openFormEditor(hdBean))
            .toArray(CompletableFuture[]::new);
    // anyOf completes with whichever client answers first, so one reply is enough; if that first
    // reply fails, anyOf fails too and no element is selected.
    CompletableFuture.anyOf(futures).thenAccept(result -> {
      // anyOf yields Object, so the pattern both casts and requires true; a false reply skips the
      // selection.
      if (result instanceof Boolean opened && opened) {
        DefaultFormServer.waitUntilClient(FormContext.of(userDialog))
                .ifPresent(formClients -> {
                  formClients.forEach(c -> c.selectElement(elementId));
                });
      }
    });
  }
}
