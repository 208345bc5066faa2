/*
 * Configures the JSF view technology, where a dialog's view is an .xhtml file inside the dialog
 * folder. Detection and the public viewFile both build the file name from the folder name, while
 * creation uses the dialog name from the creation parameters. The interface class comes from
 * IvyLogicBeanInterfaceCreator, as in the Form configuration.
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

import org.apache.commons.lang3.StringUtils;

public class JsfViewTechnologyConfiguration implements IViewTechnologyConfiguration {

  public static final String TECHNOLOGY_IDENTIFIER = "JSF";
  public static final String XHTML_FILE_EXTENSION = ".xhtml";
  /**
   * The extension without its dot; XHTML_FILE_EXTENSION includes the dot.
   */
  public static final String XHTML_FILE_EXT_ONLY = "xhtml";

  @Override
  public String getIdentifier() {
    return TECHNOLOGY_IDENTIFIER;
  }

  @Override
  public boolean isResponsible(Resource dialog) {
    // Resources that are not folders are never claimed.
    if (dialog instanceof FolderResource dialogDir) {
      var view = viewFile(dialogDir, dialogDir.name());
      return view.exists();
    }
    return false;
  }

  @Override
  public Class<?> createInterfaceClass(ProjectModel project, IUserDialog dialog) {
    return new IvyLogicBeanInterfaceCreator(project, dialog).createInterface();
  }

  @Override
  public FileResource viewFile(FolderResource folder) {
    return viewFile(folder, folder.name());
  }

  /**
   * Appends the dotted extension: for example, the name 'Person' yields the file Person.xhtml
   * inside the folder.
   */
  private FileResource viewFile(FolderResource folder, String name) {
    return folder.file(name + XHTML_FILE_EXTENSION);
  }

  @Override
  public void createViewResources(DialogCreationParameters creationParameters) {
    var dialogFolder = creationParameters.dialogFolder();
    var viewFile = viewFile(dialogFolder, creationParameters.getDialogName());
    // defaultString turns null content into an empty string, so an empty view file is still
    // written; unlike the Form variant, no default template is used.
    viewFile.write().string(StringUtils.defaultString(creationParameters.getViewContent()));
  }

}
