/*
 * Configures the Form view technology, where a dialog's view is a JSON file named after its folder
 * with the .f.json suffix. A folder counts as such a dialog only when that file exists. Creating a
 * dialog writes the file and falls back to an empty JSON object when no content is given.
 */
package ch.veltavan.ivy.dialog.jsf.config;

import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.jsf.config.logic.IvyLogicBeanInterfaceCreator;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

public class FormDialogTechnologyConfiguration implements IViewTechnologyConfiguration {

  private static final String EMPTY_FORM = "{\n}\n";
  private static final String JSON_EXT = ".f.json";

  @Override
  public String getIdentifier() {
    return "Form";
  }

  @Override
  public boolean isResponsible(Resource dialog) {
    // Only folders qualify; any other resource is never handled by this technology.
    if (dialog instanceof FolderResource dialogDir) {
      return viewFile(dialogDir).exists();
    }
    return false;
  }

  @Override
  public Class<?> createInterfaceClass(ProjectModel project, IUserDialog dialog) {
    return new IvyLogicBeanInterfaceCreator(project, dialog).createInterface();
  }

  @Override
  public FileResource viewFile(FolderResource folder) {
    return folder.file(folder.name() + JSON_EXT);
  }

  @Override
  public void createViewResources(DialogCreationParameters creationParameters) {
    var dialogFolder = creationParameters.dialogFolder();
    // The file name comes from the dialog name, while viewFile uses the folder name; the two must
    // match for isResponsible to find the file later.
    var formJson = dialogFolder.file(creationParameters.getDialogName() + JSON_EXT);
    var content = creationParameters.getViewContent();
    // Null or blank content, for example "  ", is replaced by EMPTY_FORM so the written file
    // always holds a JSON object.
    if (content == null || content.isBlank()) {
      content = EMPTY_FORM;
    }
    formJson.write().string(content);
  }

}
