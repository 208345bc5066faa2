/*
 * Static helpers for user dialog refactoring: collecting every file under a dialog's resource, and
 * deriving the data class name from a dialog id. The private constructor keeps the class from
 * being instantiated.
 */
package ch.veltavan.ivy.designer.dialog.ui.refactor;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

public class UserDialogRefactoringUtil {

  private UserDialogRefactoringUtil() {

  }

  public static IFile[] getFilesWithinAsArray(IResource dialogResource) throws CoreException {
    Set<IFile> resources = getFilesWithin(dialogResource);
    return resources.toArray(new IFile[resources.size()]);
  }

  public static Set<IFile> getFilesWithin(IProjectUserDialog userDialog) throws CoreException {
    return getFilesWithin(userDialog.getResource());
  }

  /**
   * Visits the whole resource tree and gathers only files. A container whose project-relative path
   * ends with .svn returns false, so nothing below it is visited. The HashSet holds each file
   * once, in no defined order.
   */
  public static Set<IFile> getFilesWithin(IResource dialogFolder) throws CoreException {
    final Set<IFile> resources = new HashSet<IFile>();
    dialogFolder.accept(new IResourceVisitor() {
      @Override
      public boolean visit(IResource resource) throws CoreException {
        if (resource instanceof IContainer) {
          if (resource.getProjectRelativePath().toPortableString().endsWith(".svn")) {
            return false;
          }
        }
        if (resource instanceof IFile) {
          resources.add((IFile) resource);
        }
        return true;
      }
    });
    return resources;
  }

  /**
   * Appends the short name after the last dot plus Data to the full id, e.g. a.b.Foo becomes
   * a.b.Foo.FooData; an id with no dot, such as Foo, gives Foo.FooData.
   */
  public static String getDataclassName(String userDialogId) {
    StringBuilder nameBuilder = new StringBuilder();
    nameBuilder.append(userDialogId);
    nameBuilder.append('.');
    nameBuilder.append(ClassUtils.getShortClassName(userDialogId));
    nameBuilder.append("Data");
    return nameBuilder.toString();
  }
}
