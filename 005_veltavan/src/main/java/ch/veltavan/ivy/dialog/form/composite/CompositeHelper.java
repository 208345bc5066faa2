/*
 * Looks up the dialogs of a project that are Ivy components, and reads the parameters declared in
 * a component's view file. Each lookup first fetches the project's dialog manager. When there is
 * none, it returns an empty list or an empty Optional. paramsOfComposite builds on composite, so
 * an unknown id, a dialog that is not a component, or a missing manager all give an empty
 * parameter list.
 */
package ch.veltavan.ivy.dialog.form.composite;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.view.ViewParser;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

public class CompositeHelper {

  /**
   * all composites of the project, except the one currently edited
   */
  public static List<IUserDialog> allComposites(ProjectModel project, String currentEditComp) {
    IProjectUserDialogManager userDlgMgr = IUserDialogManager.instance().getProjectDataModelFor(project);
    if (userDlgMgr == null) {
      return List.of();
    }
    return userDlgMgr.findAllUserDialogs().stream()
            .filter(IUserDialog::isIvyComponent)
            .filter(dlg -> !currentEditComp.equals(dlg.getId()))
            .toList();
  }

  public static Optional<IUserDialog> composite(ProjectModel project, String id) {
    IProjectUserDialogManager userDlgMgr = IUserDialogManager.instance().getProjectDataModelFor(project);
    if (userDlgMgr == null) {
      return Optional.empty();
    }
    // A dialog found by id that is not an Ivy component is treated as absent.
    return Optional.ofNullable(userDlgMgr.findUserDialog(id))
            .filter(IUserDialog::isIvyComponent);
  }

  public static List<ViewParser.Param> paramsOfComposite(ProjectModel project, String id) {
    return composite(project, id)
            .map(CompositeHelper::readParams)
            .orElse(List.of());
  }

  private static List<ViewParser.Param> readParams(IUserDialog dlg) {
    try (var is = dlg.viewFile().read().inputStream()) {
      var result = ViewParser.parse(is);
      return result.params();
    } catch (IOException ex) {
      // Read and parse failures are rethrown unchecked, so paramsOfComposite propagates them
      // instead of returning an empty list.
      throw new RuntimeException(ex);
    }
  }

}
