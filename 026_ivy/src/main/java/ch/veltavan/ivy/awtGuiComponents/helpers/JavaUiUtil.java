/*
 * Helps the SWT UI work with Eclipse Java tooling: opening a named class in the Java editor,
 * running the new-class wizard and returning the created class's qualified name, and placing a
 * search dialog around the mouse cursor. Both UI actions go through syncExec, so the calling
 * thread waits until the work on the display thread has finished.
 */
package ch.veltavan.ivy.awtGuiComponents.helpers;

import ch.veltavan.ivy.awtGuiComponents.actions.INewClassWizardPageFactory;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.actions.OpenNewClassWizardAction;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class JavaUiUtil
{

  public static void openJavaEditor(final Shell shell, final IProject project, final String className)
  {
    // runs synchronously on the SWT display thread
    Display.getDefault().syncExec(new Runnable()
    {

      @Override
      public void run()
      {
        try
        {
          IJavaProject javaProject = JavaCore.create(project);
          if (javaProject == null)
            throw new IllegalArgumentException("Parameter project '" + project.getName() + "' must be a java project");
          IType javaClass = javaProject.findType(className);
          // A missing class is only a warning dialog, not an error.
          if (javaClass == null)
            SwtCommonDialogs.openWarningDialog(shell, "Java class not found", "No java class with the name '"
                    + className + "' exists in the project.");
          else
            JavaUI.openInEditor(javaClass, true, true);
        }
        catch (CoreException ex)
        {
          // A CoreException from the lookup or from opening the editor is shown with its status
          // instead of being thrown to the caller.
          ErrorDialog.openError(shell, "Error Opening Java Editor", "Cannot open java editor for java class '"
                  + className + "'", ex.getStatus());
        }
      }
    });

  }

  public static String createNewJavaClassWithWizard(Shell shell, final INewClassWizardPageFactory factory,
          final IProject project, final String newClassName)
  {

    // The one-element array lets the Runnable pass its result out, since captured locals must be
    // effectively final; it stays null when no class was created.
    final String selectedJavaElement[] = new String[1];
    selectedJavaElement[0] = null;

    shell.getDisplay().syncExec(new Runnable()
    {

      @Override
      public void run()
      {
        OpenNewClassWizardAction newClassAction = new OpenNewClassWizardAction();
        NewClassWizardPage configuredWizardPage = factory.createNewClassWizardPage(project, newClassName);
        newClassAction.setConfiguredWizardPage(configuredWizardPage);
        newClassAction.run();
        IJavaElement createdElement = newClassAction.getCreatedElement();
        if (createdElement != null)
        {
          // The created type's parent is its compilation unit, whose parent is the package, so
          // package "a.b" and type "C" give "a.b.C"; the default package has an empty name and
          // yields just "C".
          String packageName = createdElement.getParent().getParent().getElementName();
          if (packageName.length() > 0)
          {
            selectedJavaElement[0] = packageName + "." + createdElement.getElementName();
          }
          else
            selectedJavaElement[0] = createdElement.getElementName();
        }
      }

    });

    return selectedJavaElement[0];
  }

  public static Point calculatePositionForNewSearchDialog(Shell parentShell)
  {
    Display disp = parentShell.getDisplay();
    Point point = disp.getCursorLocation();

    final int width = 570;
    final int height = 140;

    // Centres a 570 by 140 box on the cursor, so a cursor at (1000, 500) gives the top-left corner
    // (715, 430).
    return new Point(point.x - (width / 2), point.y - (height / 2));
  }
}
