package ch.veltavan.ivy.designer.inscription.ui.wizard.bean;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.process.extension.impl.ConfigurableExtensionEditor;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.IUiFieldEditor;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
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

/**
 * Abstract implementation of the new bean class wizard page
 * 
 */
public abstract class AbstractNewBeanClassWizardPage extends NewClassWizardPage
{
  /** Line feed out [\n] */
  protected static final String LF = "\n"; //$NON-NLS-1$

  /**
   * Field name used in the declaration and in the generated init, load and save bodies; all must
   * agree.
   */
  private static final String DEMO_EDITOR = "demoField"; //$NON-NLS-1$

  private final SelectionButtonDialogField editorButton;

  /**
   * Constructs a NewClassWizardPage as default new bean class wizard page implementation, the wizard page provides
   * fields of a new bean class.
   * 
   * @param project the project in which the new bean class will be created
   * @param classNameHint The suggested name of the new class
   * @param superClass The default super class
   * @param title Title of the new page
   * @param description Description of the new page, which shown under the title
   */
  public AbstractNewBeanClassWizardPage(
          final IProject project,
          final String classNameHint,
          final Class<?> superClass,
          final String title,
          final String description)
  {
    super();

    // Checked only when assertions are enabled; otherwise a null project fails at getFolder below.
    assert project != null : "Parameter project must not be null"; //$NON-NLS-1$
    assert classNameHint != null : "Parameter classNameHint must not be null"; //$NON-NLS-1$
    assert title != null : "Parameter title must not be null"; //$NON-NLS-1$
    assert description != null : "Parameter description must not be null"; //$NON-NLS-1$
    assert superClass != null : "Parameter superClass must not be null"; //$NON-NLS-1$

    // Expects sources in the project's "src" folder.
    IFolder srcFolder = project.getFolder("src"); //$NON-NLS-1$

    IJavaElement root = JavaCore.create(srcFolder);
    // If src is not a Java source folder, no package root is set and the page default stays.
    if ((root != null) && (root instanceof IPackageFragmentRoot))
      this.setPackageFragmentRoot((IPackageFragmentRoot) root, true);

    // For example "foo.bar.MyBean" gives "foo.bar", mapped to folder src/foo/bar. A hint without a
    // package leaves the package unset.
    String packageName = ClassUtils.getPackageName(classNameHint);
    if ((packageName != null) && packageName.length() > 0)
    {
      IJavaElement pack = JavaCore.create(srcFolder.getFolder(new org.eclipse.core.runtime.Path(packageName.replace(
              '.', '/'))));
      if ((pack != null) && (pack instanceof IPackageFragment))
        this.setPackageFragment((IPackageFragment) pack, true);
    }

    // The new class is always top level.
    this.setEnclosingType(null, false);
    this.setEnclosingTypeSelection(false, false);

    this.setModifiers(F_PUBLIC, false);

    // For example "foo.bar.MyBean" gives "MyBean"; an empty result leaves the type name unset.
    String className = ClassUtils.getShortClassName(classNameHint);
    if ((className != null) && className.length() > 0)
      this.setTypeName(className, true);

    // Superclass is preset and not editable.
    this.setSuperClass(superClass.getName(), false);

    // No method stubs; the editor members are generated separately.
    this.setMethodStubSelection(false, false, false, false);

    this.setTitle(title);
    this.setDescription(description);
    // Comments on by default; isAddComments() later decides whether generated members get
    // comments.
    this.setAddComments(true, true);

    // Checked by default; createEditorType reads it to decide whether the nested Editor class is
    // generated.
    editorButton = new SelectionButtonDialogField(SWT.CHECK);
    editorButton.setLabelText("Create UI Editor Class"); //$NON-NLS-1$
    editorButton.setSelection(true);
  }

  @Override
  protected void createCommentControls(final Composite composite, final int nColumns)
  {
    // Super first, so the link and checkbox appear below the comment controls.
    super.createCommentControls(composite, nColumns);

    Link link = new Link(composite, SWT.NONE);
    link.setText("Do you want to add a UI Editor to your bean class?"); //$NON-NLS-1$
    // Link spans the whole row; the next row is one empty cell plus the checkbox over nColumns -
    // 1, together nColumns.
    link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, nColumns, 1));

    DialogField.createEmptySpace(composite); // empty space here
    editorButton.doFillIntoGrid(composite, nColumns - 1);
  }

  /**
   * Creates the nested Editor class inside the given type, if the editor option is selected.
   * 
   * @param type the created class file
   * @param imports the import manager
   * @param scriptable true if script fields are scriptable
   * @param monitor the progress monitor
   * @throws CoreException Creation of the editor class or its members failed.
   */
  protected void createEditorType(IType type, ImportsManager imports, boolean scriptable, IProgressMonitor monitor)
          throws CoreException
  {
    // Unchecked means no nested Editor class and no progress reporting.
    if (!this.editorButton.isSelected())
    {
      return;
    }

    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // 500 units are announced but only 100 are handed to createType; done() in finally completes
    // the task on every path.
    monitor.beginTask("Create Editor Class.", 500);
    monitor.subTask(""); //$NON-NLS-1$

    try
    {
      StringBuffer source = new StringBuffer();
      if (isAddComments())
      {
        String comment = CodeGeneration.getTypeComment(type.getCompilationUnit(),
                type.getFullyQualifiedName() + ".Editor", LF); //$NON-NLS-1$

        if (comment != null)
        {
          source.append(comment).append(LF);
        }
      }

      // addImport returns the name to write, for example "public static class Editor extends
      // UiEditorExtension{\n}".
      source.append("public static class Editor extends ").append(imports.addImport(UiEditorExtension.class.getName())) //$NON-NLS-1$
              .append("{").append(LF).append("}"); //$NON-NLS-1$ //$NON-NLS-2$

      // Appended as the last member; with force false an existing type named Editor makes this
      // throw.
      IType editorType = type.createType(source.toString(), null, false, MonitorUtil.newSub(monitor, 100));

      // Members are appended in call order: field, initUiFields, loadUiDataFromConfiguration,
      // saveUiDataToConfiguration.
      this.createEditorFieldDemoIvyScriptField(editorType, imports);
      this.createEditorMethodInitUiFields(editorType, imports, scriptable);
      this.createEditorMethodLoadUiDataFromConfiguration(editorType);
      this.createEditorMethodSaveUiDataToConfiguration(editorType);

    }
    finally
    {
      monitor.done();
    }
  }

  private void createEditorFieldDemoIvyScriptField(IType editorType, ImportsManager imports) throws CoreException
  {
    StringBuffer source = new StringBuffer();
    if (isAddComments())
    {
      String comment = CodeGeneration.getFieldComment(editorType.getCompilationUnit(),
              IUiFieldEditor.class.getName(), AbstractNewBeanClassWizardPage.DEMO_EDITOR, LF);

      if (comment != null)
      {
        source.append(comment).append(LF);
      }
    }

    // Produces "private IUiFieldEditor demoField;".
    source.append("private ").append(imports.addImport(IUiFieldEditor.class.getName())).append(" ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(AbstractNewBeanClassWizardPage.DEMO_EDITOR).append(";"); //$NON-NLS-1$
    editorType.createField(source.toString(), null, false, null);
  }

  /**
   * @return the method of the declaring class as found from the type's project, or null if that
   *         class is not on the project's classpath
   */
  static IMethod findDeclaringMethod(IType type, Class<?> declaring, String name, String... paramSigs)
          throws CoreException
  {
    IType declaringType = type.getJavaProject().findType(declaring.getName());
    return declaringType == null ? null : declaringType.getMethod(name, paramSigs);
  }

  private void createEditorMethodSaveUiDataToConfiguration(IType editorType) throws CoreException
  {
    StringBuffer source = new StringBuffer();
    if (isAddComments())
    {
      // If this type is not on the project's classpath, the comment refers to no declaring method.
      IMethod declaringMethod = findDeclaringMethod(editorType, ConfigurableExtensionEditor.class,
              "saveUiDataToConfiguration"); //$NON-NLS-1$

      String comment = CodeGeneration.getMethodComment(editorType.getCompilationUnit(),
              editorType.getTypeQualifiedName('.'), "saveUiDataToConfiguration", //$NON-NLS-1$
              new String[0], new String[0], Signature.createTypeSignature("boolean", false), declaringMethod, LF); //$NON-NLS-1$

      if (comment != null)
      {
        source.append(comment).append(LF);
      }
    }

    source.append("@Override").append(LF); //$NON-NLS-1$
    source.append("protected boolean saveUiDataToConfiguration()").append("{").append(LF); //$NON-NLS-1$ //$NON-NLS-2$
    source.append("// Clear the bean configuration and all its properties to flush outdated configurations.") //$NON-NLS-1$
            .append(LF);
    // Generated code clears the configuration first so properties no longer written are dropped.
    source.append("clearBeanConfiguration();").append(LF); //$NON-NLS-1$
    source.append(LF);
    source.append("// ===> Add here your code to save the data in the ui widgets to the configuration <===") //$NON-NLS-1$
            .append(LF);
    source.append(
            "// You can use the setBeanConfiguration() or setBeanConfigurationProperty() methods to save the configuration") //$NON-NLS-1$
            .append(LF);
    source.append(LF);
    // The "demo" key must match the key read in loadUiDataFromConfiguration.
    source.append("setBeanConfigurationProperty(\"demo\", ") //$NON-NLS-1$
            .append(AbstractNewBeanClassWizardPage.DEMO_EDITOR).append(".getText());") //$NON-NLS-1$
            .append(LF);
    source.append("return true;").append(LF); //$NON-NLS-1$
    source.append("}"); //$NON-NLS-1$
    editorType.createMethod(source.toString(), null, false, null);
  }

  private void createEditorMethodLoadUiDataFromConfiguration(IType editorType) throws CoreException
  {
    StringBuffer source = new StringBuffer();
    if (isAddComments())
    {
      // A missing ConfigurableExtensionEditor leaves the comment without a declaring method.
      IMethod declaringMethod = findDeclaringMethod(editorType, ConfigurableExtensionEditor.class,
              "loadUiDataFromConfiguration"); //$NON-NLS-1$

      String comment = CodeGeneration.getMethodComment(editorType.getCompilationUnit(),
              editorType.getTypeQualifiedName('.'), "loadUiDataFromConfiguration", new String[0], //$NON-NLS-1$
              new String[0], Signature.createTypeSignature("void", false), declaringMethod, LF); //$NON-NLS-1$

      if (comment != null)
      {
        source.append(comment).append(LF);
      }
    }

    source.append("@Override").append(LF); //$NON-NLS-1$
    source.append("protected void loadUiDataFromConfiguration() {").append(LF); //$NON-NLS-1$
    source.append("// ===> Add here your code to load data from the configuration to the ui widgets <===") //$NON-NLS-1$
            .append(LF);
    source.append(
            "// You can use the getBeanConfiguration() or getBeanConfigurationProperty() methods to load the configuration") //$NON-NLS-1$
            .append(LF);
    // Reads the same "demo" key that saveUiDataToConfiguration writes.
    source.append(AbstractNewBeanClassWizardPage.DEMO_EDITOR)
            .append(".setText(getBeanConfigurationProperty(\"demo\"));").append(LF); //$NON-NLS-1$
    source.append("}"); //$NON-NLS-1$
    editorType.createMethod(source.toString(), null, false, null);
  }

  private void createEditorMethodInitUiFields(IType editorType, ImportsManager imports, boolean scriptable)
          throws CoreException
  {
    StringBuffer source = new StringBuffer();
    if (isAddComments())
    {
      // A missing UiEditorExtension leaves the comment without a declaring method.
      IMethod declaringMethod = findDeclaringMethod(editorType, UiEditorExtension.class, "initUiFields", //$NON-NLS-1$
              Signature.createTypeSignature(ExtensionUiBuilder.class.getName(), true));

      String comment = CodeGeneration.getMethodComment(editorType.getCompilationUnit(),
              editorType.getTypeQualifiedName('.'), "initUiFields", new String[] { "ui" }, new String[0], //$NON-NLS-1$ //$NON-NLS-2$
              Signature.createTypeSignature("void", false), declaringMethod, LF); //$NON-NLS-1$

      if (comment != null)
      {
        source.append(comment).append(LF);
      }
    }

    source.append("@Override").append(LF); //$NON-NLS-1$
    source.append("public void initUiFields(") //$NON-NLS-1$
            .append(imports.addImport(ExtensionUiBuilder.class.getName())).append(" ui) {") //$NON-NLS-1$
            .append(LF);
    source.append("// ===> Add here your code to create new ui widgets <===").append(LF); //$NON-NLS-1$
    source.append(LF);
    // Scriptable beans get a script field, others a plain text field; both are assigned to the
    // same field.
    String type = scriptable ? "scriptField()" : "textField()"; //$NON-NLS-1$ //$NON-NLS-2$
    source.append(AbstractNewBeanClassWizardPage.DEMO_EDITOR).append(" = ui.").append(type).append(".create();") //$NON-NLS-1$ //$NON-NLS-2$
            .append(LF);
    source.append("}"); //$NON-NLS-1$
    editorType.createMethod(source.toString(), null, false, null);
  }
}
