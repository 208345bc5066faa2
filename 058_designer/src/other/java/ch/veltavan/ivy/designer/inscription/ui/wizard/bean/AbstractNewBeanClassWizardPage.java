/*
 * Base wizard page for bean classes. It presets the JDT new-class page from a class name hint and
 * a fixed superclass, and adds a checkbox that, when set, also emits a nested Editor class.
 * Subclasses call createEditorType from their member generation, which builds the nested type
 * first and then adds its initUiFields method, both from generated source strings.
 */
package ch.veltavan.ivy.designer.inscription.ui.wizard.bean;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.manipulation.CodeGeneration;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

@SuppressWarnings("restriction")
public abstract class AbstractNewBeanClassWizardPage extends NewClassWizardPage
{
  /**
   * Line separator passed to JDT code generation and used in all generated source.
   */
  protected static final String LF = "\n";
  @SuppressWarnings("restriction")
  private final SelectionButtonDialogField editorButton;

  public AbstractNewBeanClassWizardPage(IProject project, String classNameHint, Class<?> superClass, String title, String description)
  {
    super();
    IFolder srcFolder = project.getFolder("src");
    IJavaElement root = JavaCore.create(srcFolder);
    // The package root is preset only when the project's src folder maps to a Java package
    // fragment root.
    if (root != null && root instanceof IPackageFragmentRoot)
    {
      setPackageFragmentRoot((IPackageFragmentRoot) root, true);
    }
    // For a hint such as com.acme.MyBean, the package is com.acme, resolved to the folder
    // src/com/acme, and the type name becomes MyBean. A hint without a package leaves the package
    // field untouched.
    String packageName = ClassUtils.getPackageName(classNameHint);
    if (packageName != null && packageName.length() > 0)
    {
      IJavaElement pack = JavaCore.create(srcFolder.getFolder(new Path(packageName.replace('.', '/'))));
      if (pack != null && pack instanceof IPackageFragment)
      {
        setPackageFragment((IPackageFragment) pack, true);
      }
    }
    // The false flags lock these fields: the class is top level and public, and its superclass is
    // fixed to superClass.
    setEnclosingType(null, false);
    setEnclosingTypeSelection(false, false);
    setModifiers(F_PUBLIC, false);

    String className = ClassUtils.getShortClassName(classNameHint);
    if (className != null && className.length() > 0)
    {
      setTypeName(className, true);
    }
    setSuperClass(superClass.getName(), false);
    // No main, constructor or inherited-method stubs are generated, and the user cannot change
    // that choice.
    setMethodStubSelection(false, false, false, false);
    setTitle(title);
    setDescription(description);
    setAddComments(true, true);
    editorButton = new SelectionButtonDialogField(SWT.CHECK);
    editorButton.setLabelText("Create UI Editor Class");
    editorButton.setSelection(true);
  }

  @Override
  protected void createCommentControls(Composite composite, int nColumns)
  {
    super.createCommentControls(composite, nColumns);
    Link link = new Link(composite, 0);
    link.setText("Do you want to add a UI Editor to your bean class?");
    // The prompt spans the full row. The empty cell below it shifts the checkbox one column, so
    // the checkbox fills the remaining nColumns - 1.
    link.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, nColumns, 1));
    DialogField.createEmptySpace(composite);
    editorButton.doFillIntoGrid(composite, nColumns - 1);
  }

  @SuppressWarnings("restriction")
  protected void createEditorType(IType type, ImportsManager imports, boolean scriptable, IProgressMonitor monitor)
      throws CoreException
  {
    // An unchecked box means no nested Editor type and no initUiFields method.
    if (!editorButton.isSelected())
    {
      return;
    }
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Create Editor Class.", 500);
    monitor.subTask("");
    try
    {
      StringBuilder source = new StringBuilder();
      if (isAddComments())
      {
        String comment = CodeGeneration.getTypeComment(type.getCompilationUnit(),
            type.getFullyQualifiedName() + ".Editor", LF);
        if (comment != null)
        {
          source.append(comment).append(LF);
        }
      }
      // addImport records the import and returns the type name to use in the source.
      source.append("public static class Editor extends ")//
          .append(imports.addImport(UiEditorExtension.class.getName()))//
          .append("{").append(LF)//
          .append("}");
      // Created inside type with no sibling, so it is appended; 100 of the 500 units go to this
      // step.
      IType editorType = type.createType(source.toString(), null, false, MonitorUtil.newSub(monitor, 100));
      // The method needs the new nested type, so it is added only after createType returns.
      createEditorMethodInitUiFields(editorType, imports, scriptable);
    }
    finally
    {
      monitor.done();
    }
  }

  private void createEditorMethodInitUiFields(IType editorType, ImportsManager imports, boolean scriptable)
      throws CoreException
  {
    StringBuilder source = new StringBuilder();
    if (isAddComments())
    {
      // A missing UiEditorExtension leaves the comment without a declaring method.
      IType declaringClass = editorType.getJavaProject().findType(UiEditorExtension.class.getName());
      IMethod declaringMethod = declaringClass == null ? null : declaringClass.getMethod("initUiFields", new String[] {
          Signature.createTypeSignature(ExtensionUiBuilder.class.getName(), true)
      });
      String comment = CodeGeneration.getMethodComment(editorType.getCompilationUnit(),
          editorType.getTypeQualifiedName('.'), "initUiFields", new String[] {
              "ui"
          }, new String[0], Signature.createTypeSignature("void", false), declaringMethod, LF);
      if (comment != null)
      {
        source.append(comment).append(LF);
      }
    }
    source.append("@Override").append(LF);
    source.append("public void initUiFields(")
        .append(imports.addImport(ExtensionUiBuilder.class.getName()))
        .append(" ui) {")
        .append(LF);
    source.append("// ===> Add here your code to create new ui widgets <===").append(LF);
    source.append(LF);
    // scriptable picks the widget for the demo line: true gives ui.scriptField("demo").create();
    // and false gives ui.textField("demo").create();.
    String type = scriptable ? "scriptField(%s)" : "textField(%s)";
    source.append("ui.").append(type.formatted("\"demo\""))
        .append(".create();")
        .append(LF);
    source.append("}");
    editorType.createMethod(source.toString(), null, false, null);
  }
}
