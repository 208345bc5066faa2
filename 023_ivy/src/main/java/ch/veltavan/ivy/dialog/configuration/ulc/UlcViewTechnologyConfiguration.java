/*
 * Defines the ULC rich dialog view technology: its identifier, how the view resources of a new
 * dialog are generated, how an existing dialog folder is recognised, where its panel source lives
 * and how its panel class is loaded. Creating resources writes the panel source first and then an
 * empty event mapping file. isResponsible later detects dialogs by that mapping file. The panel
 * name is built as name plus "Panel" in several methods, and these must stay consistent with
 * createPanel.
 */
package ch.veltavan.ivy.dialog.configuration.ulc;

import ch.veltavan.api.API;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.restricted.AbstractUserDialogDecorator;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.richdialog.config.RichDialogNameUtil;
import ch.veltavan.ivy.richdialog.config.codegen.PanelGenData;
import ch.veltavan.ivy.richdialog.config.internal.IPanelSourceFileCreater;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.richdialog.config.internal.PanelSourceFileCreator;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Configuration for the ULC (Rich Dialogs) view technology.
 * 
 */
public class UlcViewTechnologyConfiguration implements IViewTechnologyConfiguration {
  /**
   * The identifier for the view technology.
   */
  public static final String TECHNOLOGY_IDENTIFIER = "ULC";
  /**
   * This is the label shown to users; TECHNOLOGY_IDENTIFIER is the value stored and compared.
   */
  private static final String TECHNOLOGY_DISPLAY_NAME = "Rich Dialog (ULC)";

  @Override
  public String getIdentifier() {
    return TECHNOLOGY_IDENTIFIER;
  }

  @Override
  public String getName() {
    return TECHNOLOGY_DISPLAY_NAME;
  }

  @Override
  public void createViewResources(DialogCreationParameters creationParams, IProgressMonitor monitor) {
    try {
      IFolder dialogFolder = creationParams.getDialogFolder();
      // The caller must put a PanelGenData under the key "ulcPanelGenData". Any other type fails
      // the cast, and that failure is wrapped below.
      PanelGenData panelGenData =
              (PanelGenData) creationParams.getCreationParameter("ulcPanelGenData");
      // A missing PanelGenData is rejected before any file is written.
      API.checkNotNull(panelGenData, "PanelGenData");
      // The panel is written before the mapping file. If panel generation fails, no mapping file
      // exists, so isResponsible will not claim the folder.
      createPanel(dialogFolder, panelGenData);
      createEventMappingFile(creationParams);
    } catch (Exception ex) {
      // Every failure, checked or not, leaves as one RuntimeException with the cause attached.
      throw new RuntimeException("Could not generate Rich Dialog View resources", ex);
    } finally {
      // The monitor is finished on success and on failure alike.
      MonitorUtil.ensureDone(monitor);
    }
  }

  @Override
  public void createViewResources(DialogCreationParameters creationParams) {
    // This overload runs without progress reporting and passes a null monitor.
    createViewResources(creationParams, null);
  }

  private void createPanel(IFolder dialogFolder, PanelGenData data) throws Exception {
    // For a folder named "Order", this gives "OrderPanel", and the source file below becomes
    // "OrderPanel.java".
    String panelClassName = dialogFolder.getName() + "Panel";
    String layoutClassName = data.getViewLayout().getViewContent(data.getRichDialogName());
    // Only the part after the last dot is used as the super type name. For example, "x.y.Base"
    // gives "Base", and a name without a dot (pos = -1) is used whole.
    int pos = layoutClassName.lastIndexOf('.');
    String superTypeName;
    if (pos >= 0) {
      superTypeName = layoutClassName.substring(pos + 1);
    } else {
      superTypeName = layoutClassName;
    }

    IFile javaPanelSourceFile = dialogFolder.getFile(panelClassName + ".java");
    IPanelSourceFileCreater creator =
            PanelSourceFileCreator.create(data.getDialogId(), panelClassName, superTypeName,
                    layoutClassName);
    creator.create(javaPanelSourceFile, null);    
  }

  private void createEventMappingFile(DialogCreationParameters creationParams) throws CoreException {
    IFolder dialogFolder = creationParams.getDialogFolder();
    String eventMappingFileName =
            RichDialogNameUtil.getResourceNameByExtension(creationParams.getDialogName(),
                    IEventMappingSet.EVENTMAPPINGFILE_EXTENSION);
    IFile eventMappingFile = dialogFolder.getFile(eventMappingFileName);
    // The file is created with empty content. IFile.create throws CoreException if the file
    // already exists.
    eventMappingFile.create(new ByteArrayInputStream(new byte[] {}), true, null);
  }

  @Override
  public AbstractUserDialogDecorator decorateUserDialog(IProjectUserDialog baseDialog) {
    return new UlcUserDialog(baseDialog);
  }

  @Override
  public boolean isResponsible(Resource dialog) {
    // A rich dialog folder holds the event mapping file named after the folder.
    return dialog instanceof FolderResource dialogDir && dialogDir.file(RichDialogNameUtil.getResourceNameByExtension(
            dialogDir.name(), IEventMappingSet.EVENTMAPPINGFILE_EXTENSION)).exists();
  }

  @Override
  public IFile getViewFile(IFolder dialogFolder) {
    // The view of a rich dialog is its panel source, named like in createPanel.
    return dialogFolder.getFile(dialogFolder.getName() + "Panel.java");
  }

  @Override
  public FileResource viewFile(FolderResource dialogFolder) {
    // This uses the same naming as getViewFile, but with the FolderResource abstraction instead of
    // Eclipse resources.
    return dialogFolder.file(dialogFolder.name() + "Panel.java");
  }

  /**
   * The java interface of a rich dialog is its panel class, loaded by the class loader of the dialog's project.
   */
  @Override
  public Class<?> createInterfaceClass(Project project, IUserDialog dialog) {
    // The name is built the same way as in the UlcUserDialog constructor, so both resolve the same
    // class.
    String panelClassName = dialog.getId() + '.' + dialog.getSimpleName() + "Panel";
    try {
      // Passing false means the panel's static initializers do not run during the lookup.
      return Class.forName(panelClassName, false, JavaConfigurationNavigationUtil
              .getJavaConfiguration(dialog.getResource().getProject()).getClassLoaderHolder().getClassLoader());
    } catch (ClassNotFoundException ex) {
      // The checked exception is turned into an unchecked IllegalStateException that keeps the
      // class name.
      throw new IllegalStateException("Panel class of rich dialog not found: " + panelClassName, ex);
    }
  }

  @Override
  public IPath getSourceFolder() {
    return new Path("src_rd");
  }

  @Override
  public IPath[] getSourceFolderExclusionPatterns() {
    // Dialog resource files with these four extensions are kept out of the "src_rd" source folder.
    return new IPath[] { new Path("**/*.ivyClass"), new Path("**/*.mod"), new Path("**/*.eventmappings"),
            new Path("**/*.rddescriptor") };
  }

}
