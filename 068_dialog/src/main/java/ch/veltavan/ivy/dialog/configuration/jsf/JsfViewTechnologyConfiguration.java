/*
 * Defines the JSF view technology: a dialog folder belongs to it when it contains an .xhtml file
 * named after the folder, and creating a dialog writes such a file from the supplied content.
 * Lookups exist both over workspace IFolder/IFile handles and over the FolderResource abstraction.
 * Each public lookup delegates to a private helper that takes an explicit name, so extra views
 * with other names can be created in the same folder. Interface generation goes through
 * IvyLogicBeanInterfaceCreator.
 */
package ch.veltavan.ivy.dialog.configuration.jsf;

import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * Technology that can handle every dialog that has a ".xhtml" file as well a Java bean for a corresponding generated
 * interface
 */
public class JsfViewTechnologyConfiguration implements IViewTechnologyConfiguration
{
  public static final String TECHNOLOGY_IDENTIFIER = "JSF";
  public static final String XHTML_FILE_EXTENSION = ".xhtml";
  public static final String XHTML_FILE_EXT_ONLY = "xhtml";
  private static final String TECHNOLOGY_DISPLAY_NAME = "Html Dialog (JSF)";

  @Override
  public String getIdentifier()
  {
    return TECHNOLOGY_IDENTIFIER;
  }

  @Override
  public String getName()
  {
    return TECHNOLOGY_DISPLAY_NAME;
  }

  @Override
  public boolean isResponsible(Resource dialog)
  {
    if (dialog instanceof FolderResource dialogDir)
    {
      // For folder Order the view must be Order.xhtml; other .xhtml files in the folder do not
      // make this technology responsible.
      FileResource view = viewFile(dialogDir, dialogDir.name());
      return view.exists();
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
    return getViewFile(dialogFolder, dialogFolder.getName());
  }

  private IFile getViewFile(IFolder dialogFolder, String name)
  {
    return dialogFolder.getFile(name + XHTML_FILE_EXTENSION);
  }

  @Override
  public FileResource viewFile(FolderResource folder)
  {
    return viewFile(folder, folder.name());
  }

  private FileResource viewFile(FolderResource folder, String name)
  {
    return folder.file(name + XHTML_FILE_EXTENSION);
  }

  @Override
  public void createViewResources(DialogCreationParameters creationParameters)
  {
    try
    {
      IFolder dialogFolder = creationParameters.getDialogFolder();
      createJsfViewSource(dialogFolder, creationParameters.getDialogName(), creationParameters.getViewContent());
    }
    catch (CoreException | IOException ex)
    {
      // Checked workspace and stream failures are rethrown unchecked, since this overriding
      // signature declares no checked exceptions.
      throw new RuntimeException("Could not create JSF view source", ex);
    }
  }

  private IFile createJsfViewSource(IFolder dialogFolder, String jsfViewName, String viewContent) throws CoreException,
          IOException
  {
    IFile viewFile = getViewFile(dialogFolder, jsfViewName);

    // Null content becomes an empty string, so the file is still created, just empty; the text is
    // written as UTF-8 bytes.
    viewContent = StringUtils.defaultString(viewContent);
    try (ByteArrayInputStream in = new ByteArrayInputStream(viewContent.getBytes(StandardCharsets.UTF_8)))
    {
      // The true argument is the force flag and null means no progress monitor; a failed creation
      // surfaces as a CoreException to the caller.
      viewFile.create(in, true, null);
    }
    return viewFile;
  }

  public IFile createAdditionalJsfViewFile(IUserDialog htmlDialog, String jsfViewName) throws CoreException, IOException
  {
    // The cast requires the dialog resource to be a folder, otherwise it throws
    // ClassCastException; the extra view starts empty because null content is passed.
    IFolder htmlDialogFolder = (IFolder) htmlDialog.getResource();
    return createJsfViewSource(htmlDialogFolder, jsfViewName, null);
  }

}
