package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.Resource;

/**
 * Provide a user dialog viewer technology.
 */
public interface IViewTechnologyConfiguration extends IUserDialogViewProvider, IJavaInterfaceProvider
{
  /** where the dialog are located for a project */
  FilePath SRC_FOLDER = FilePath.of("dialog");

  /**
   * The registry compares this with equals, so a lookup id must match it exactly, case included.
   */
  String getIdentifier();

  void createViewResources(DialogCreationParameters cp);

  /**
   * The default only makes sure the dialog source folder exists under the project root.
   */
  default void initialize(ProjectModel project)
  {
    var srcFolder = project.fs().root().folder(SRC_FOLDER);
    srcFolder.create();
  }

  /**
   * @param dialogResource any resource that might be belong to a dialog managed by this viewer technology
   * @return true if the technology supports the processing of the given resource
   */
  boolean isResponsible(Resource dialogResource);
}
