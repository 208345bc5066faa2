/*
 * Defines the form view technology for dialogs. A dialog folder belongs to it when the folder
 * holds a JSON view named after itself with the ".f.json" suffix, and creating a dialog writes
 * that file. Interface generation is handed to IvyLogicBeanInterfaceCreator, the same path the JSF
 * technology uses.
 */
package ch.veltavan.ivy.dialog.configuration.jsf;

import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

/**
 * Technology that can handle every dialog that has a ".f.json" file as well a Java bean for a
 * corresponding generated interface
 */
public class FormDialogTechnologyConfiguration implements IViewTechnologyConfiguration
{
  /**
   * A minimal JSON document, an empty object followed by a newline, written when no view content
   * is supplied.
   */
  private static final String EMPTY_FORM = "{\n}\n"; //$NON-NLS-1$
  private static final String JSON_EXT = ".f.json"; //$NON-NLS-1$

  @Override
  public String getIdentifier()
  {
    return "Form"; //$NON-NLS-1$
  }

  @Override
  public String getName()
  {
    return "Dialog Form"; //$NON-NLS-1$
  }

  @Override
  public boolean isResponsible(Resource dialog)
  {
    if (dialog instanceof FolderResource dialogDir)
    {
      // For a folder named Order this checks for Order.f.json inside it; anything that is not a
      // folder is never claimed.
      return viewFile(dialogDir).exists();
    }
    return false;
  }

  @Override
  public Class<?> createInterfaceClass(Project project, IUserDialog dialog)
  {
    return new IvyLogicBeanInterfaceCreator(project, dialog).createInterface();
  }

  @Override
  public IFile getViewFile(IFolder dialogFolder)
  {
    return dialogFolder.getFile(dialogFolder.getName() + JSON_EXT);
  }

  @Override
  public FileResource viewFile(FolderResource folder)
  {
    return folder.file(folder.name() + JSON_EXT);
  }

  @Override
  public void createViewResources(DialogCreationParameters creationParameters)
  {
    FolderResource dialogFolder = creationParameters.dialogFolder();
    // The file name comes from the dialog name in the parameters, while lookups use the folder
    // name.
    FileResource formJson = dialogFolder.file(
            creationParameters.getDialogName() + JSON_EXT);
    var content = creationParameters.getViewContent();
    // Null and whitespace-only content both fall back to the empty form, so the written file
    // always holds a JSON object.
    if (content == null || content.isBlank())
    {
      content = EMPTY_FORM;
    }
    formJson.write().string(content);
  }
}
