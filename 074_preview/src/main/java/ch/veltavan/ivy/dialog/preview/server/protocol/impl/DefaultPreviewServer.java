/*
 * Serves one preview connection. connect stores the client proxy, and listenTo subscribes that
 * client to changes of a dialog's built view file through the shared
 * DialogResourceChangedListener. navigateTo resolves a preview URL to a user dialog and hands the
 * element id to the first matching navigator. URLs that do not resolve to a dialog are ignored.
 */
package ch.veltavan.ivy.dialog.preview.server.protocol.impl;

import ch.veltavan.ivy.dialog.preview.DialogResourceChangedListener;
import ch.veltavan.ivy.dialog.preview.navigate.core.DialogPreviewNavigatorRegistry;
import ch.veltavan.ivy.dialog.preview.server.protocol.PreviewClient;
import ch.veltavan.ivy.dialog.preview.server.protocol.PreviewServer;

public class DefaultPreviewServer implements PreviewServer
{
  /**
   * Null until connect runs, so disconnect and listenTo depend on connect being called first.
   */
  PreviewClient previewClient;

  @Override
  public void connect(PreviewClient client)
  {
    previewClient = client;
  }

  @Override
  public void disconnect()
  {
    resourceChangedListener().removeRefreshListener(previewClient);
  }

  @Override
  public void listenTo(String url)
  {
    // Dropping the old subscription first makes the client follow only one view. If the new URL
    // resolves to no dialog, the client ends up with no subscription.
    resourceChangedListener().removeRefreshListener(previewClient);
    UserDialogSelection selection = UserDialogSelection.of(url);

    var userDialog = selection.userDialog();
    if (userDialog.isEmpty())
    {
      return;
    }
    var viewFile = userDialog.get().getBuildViewFile();

    resourceChangedListener().addRefreshListener(previewClient, viewFile);
  }

  @Override
  public void navigateTo(NavigationArgs navigationArgs)
  {
    UserDialogSelection selection = UserDialogSelection.of(navigationArgs.url());
    var userDialog = selection.userDialog();
    if (userDialog.isEmpty())
    {
      return;
    }
    // If no navigator accepts the dialog, nothing happens.
    DialogPreviewNavigatorRegistry.forUserDialog(userDialog.get())
            .ifPresent(navigator -> navigator.navigate(userDialog.get(), navigationArgs.id()));
  }

  private DialogResourceChangedListener resourceChangedListener()
  {
    return DialogResourceChangedListener.listener();
  }
}
