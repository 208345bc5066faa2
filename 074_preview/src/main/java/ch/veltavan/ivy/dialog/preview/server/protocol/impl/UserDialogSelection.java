/*
 * Parses a preview URL into an application, a process model version and a user dialog id. The
 * constructor resolves the pmv and the dialog immediately, so the accessors only return stored
 * results. If the pmv or the dialog cannot be found, userDialog is empty instead of failing.
 */
package ch.veltavan.ivy.dialog.preview.server.protocol.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.lsp.common.protocol.context.PmvContext;
import ch.veltavan.ivy.lsp.common.protocol.selection.PmvSelectionProvider;
import ch.veltavan.ivy.lsp.websocket.error.LspError;

import java.net.URI;
import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class UserDialogSelection implements PmvSelectionProvider<PmvContext>
{
  private final PmvContext context;
  private final String userDialogId;
  private final Optional<IProcessModelVersion> pmv;
  private final Optional<IUserDialog> userDialog;

  private UserDialogSelection(PmvContext context, String userDialogId)
  {
    this.context = context;
    this.userDialogId = userDialogId;
    // Must run before resolveUserDialog, which reads pmv().
    this.pmv = resolvePmv(context);
    this.userDialog = resolveUserDialog();
  }

  @Override
  public PmvContext context()
  {
    return context;
  }

  public Optional<IProcessModelVersion> pmv()
  {
    return pmv;
  }

  public Optional<IUserDialog> userDialog()
  {
    return userDialog;
  }

  private Optional<IUserDialog> resolveUserDialog()
  {
    if (pmv().isEmpty())
    {
      return Optional.empty();
    }
    var manager = IProjectUserDialogManager.of(pmv().get().project());
    // A null from findUserDialog becomes an empty Optional.
    return Optional.ofNullable(manager.findUserDialog(userDialogId));
  }

  static UserDialogSelection of(String url)
  {
    try
    {
      String path = new URI(url).getPath();

      // For the path "/ctx/myApp/faces/instances/myPmv/dlg1/view.xhtml", app is "myApp", the last
      // segment before /faces/instances.
      String app = Arrays.asList(StringUtils.substringBefore(path, "/faces/instances").split("/")).getLast();
      // With the same path, pmv is "myPmv", the first segment after faces/instances/.
      String pmv = StringUtils.substringAfter(path, "faces/instances/").split("/")[0];
      // With the same path, the id is "dlg1", the segment just before the file name.
      String userDialogId = StringUtils.substringAfterLast(StringUtils.substringBeforeLast(path, "/"), "/");

      return new UserDialogSelection(new PmvContext(app, pmv), userDialogId);
    }
    catch (Exception ex)
    {
      // Any failure, such as bad URI syntax, is converted into an LSP response error for the
      // client.
      throw LspError.toLspResponseErrorException(ex);
    }
  }
}
