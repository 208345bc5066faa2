/*
 * Opens Java types in the JDT editor and runs the JDT new-class wizard. Each task has two forms:
 * the Swt methods do the work directly and must already run on the display thread, while
 * openJavaEditor and createNewJavaClassWithWizard wrap them in a synchronous call on the shell's
 * display.
 */
package ch.veltavan.ivy.designer.inscription.ui.wizard.bean;

import ch.veltavan.ivy.awtGuiComponents.actions.INewClassWizardPageFactory;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.actions.OpenNewClassWizardAction;
import org.eclipse.swt.widgets.Shell;

public class JavaUiUtil
{
  public static void openJavaEditor(final Shell shell, final IProject project, final String className)
  {
    shell.getDisplay().syncExec(() ->
    {
      try
      {
        JavaUiUtil.openJavaEditorSwt(project, className);
      }
      catch (Exception ex)
      {
        // Any failure, including a missing class or a project that is not a Java project, ends in
        // this error dialog instead of propagating.
        SwtCommonDialogs.openErrorDialog(shell, "Java class not found",
            "No java class with the name '" + className + "' exists in the project.",
            ex);
      }
    });
  }

  public static void openJavaEditorSwt(IProject project, String className) throws Exception
  {
    IJavaProject javaProject = JavaCore.create(project);
    if (javaProject == null)
    {
      throw new IllegalArgumentException("Parameter project '" + project.getName()
          + "' must be a java project");
    }

    // className is looked up as a fully qualified name in the project and its classpath.
    IType type = javaProject.findType(className);
    if (type == null)
    {
      throw new RuntimeException("No java class with the name '" + className
          + "' exists in the project.");
    }
    JavaUI.openInEditor(type, true, true);
  }

  public static String createNewJavaClassWithWizard(Shell shell, final INewClassWizardPageFactory factory,
      final IProject project, final String newClassName)
  {
    // Carries the wizard result out of the lambda. It stays null when the wizard created nothing,
    // and the method then returns null.
    AtomicReference<String> selectedJavaElement = new AtomicReference<>();
    shell.getDisplay().syncExec(() ->
      createJavaClassSwt(factory, project, newClassName).ifPresent(selectedJavaElement::set)
    );

    return selectedJavaElement.get();
  }

  /**
   * Creates new java class using new class wizard
   *
   * @return fully qualified name of the created java class, or empty if none was created
   */
  public static Optional<String> createJavaClassSwt(final INewClassWizardPageFactory factory,
      final IProject project, final String newClassName)
  {
    OpenNewClassWizardAction wizardAction = new OpenNewClassWizardAction();
    wizardAction.setConfiguredWizardPage(factory.createNewClassWizardPage(project, newClassName));
    wizardAction.run();

    IJavaElement javaElement = wizardAction.getCreatedElement();
    if (javaElement == null)
    {
      return Optional.empty();
    }

    // The created element's parent is its compilation unit and the grandparent is its package. The
    // default package has an empty name, so no dot is added: package com.acme plus MyBean gives
    // com.acme.MyBean, while the default package gives just MyBean.
    String packageName = javaElement.getParent().getParent().getElementName();

    StringBuilder fqn = new StringBuilder().append(packageName);
    if (fqn.length() > 0)
    {
      fqn.append(".");
    }
    String fullName = fqn.append(javaElement.getElementName()).toString();
    return Optional.of(fullName);
  }
}
