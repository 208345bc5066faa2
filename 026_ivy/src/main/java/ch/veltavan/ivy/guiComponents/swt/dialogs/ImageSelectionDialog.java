/*
 * Opens a workbench tree dialog rooted at an Ivy project's Eclipse project, showing only folders
 * and files with an image extension, and returns the one file picked. The extension test ignores
 * case. OK stays disabled unless exactly one file is selected.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;

import java.util.Locale;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lets the user pick an image file of a project, e.g. as the icon of a configuration entry.
 */
public final class ImageSelectionDialog
{
  private static final Set<String> IMAGE_EXTENSIONS = Set.of("png", "gif", "jpg", "jpeg", "bmp", "ico", "svg");

  private ImageSelectionDialog()
  {
  }

  /**
   * Shows the folders and image files of the project.
   *
   * @return the chosen image file; null if the dialog was cancelled
   */
  public static IFile selectImage(Shell shell, Project project)
  {
    // The Ivy project model is mapped to its Eclipse project, which becomes the root of the tree.
    IProject eclipseProject = IIvyProject.of(project).getProject();
    ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(),
            new WorkbenchContentProvider());
    dialog.setTitle("Select Image");
    dialog.setMessage("Choose an image file of the project:");
    dialog.setInput(eclipseProject);
    dialog.setAllowMultiple(false);
    dialog.addFilter(new ViewerFilter()
    {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element)
      {
        // Containers always pass so the user can descend into them; a folder that holds no image
        // is still listed.
        return element instanceof IContainer || (element instanceof IFile file && isImage(file));
      }
    });
    // A folder selection yields an error status, which keeps OK disabled.
    dialog.setValidator(selection -> selection.length == 1 && selection[0] instanceof IFile
            ? Status.OK_STATUS
            : new Status(IStatus.ERROR, "ch.veltavan.ivy.guiComponents", "Select an image file"));
    if (dialog.open() != Window.OK)
    {
      return null;
    }
    return dialog.getFirstResult() instanceof IFile file ? file : null;
  }

  private static boolean isImage(IFile file)
  {
    String extension = file.getFileExtension();
    // A file without an extension yields null and is rejected. Other extensions are lower-cased
    // with the root locale before the lookup, so "Logo.PNG" matches "png".
    return extension != null && IMAGE_EXTENSIONS.contains(extension.toLowerCase(Locale.ROOT));
  }
}
