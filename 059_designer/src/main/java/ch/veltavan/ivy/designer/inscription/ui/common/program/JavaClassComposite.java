/*
 * Builds a labelled row with a combo for picking a Java class and two toolbar buttons: one opens
 * the selected class in a Java editor, the other runs a new-class wizard and then selects the
 * class it created. The project and wizard factory come in through setters after construction and
 * are read only when a button is pressed, so both should be set before the user clicks. The
 * current class is read from the combo viewer's selection on each click rather than stored in a
 * field.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.program;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.awtGuiComponents.actions.INewClassWizardPageFactory;
import ch.veltavan.ivy.awtGuiComponents.helpers.JavaUiUtil;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wst.validation.ValidationFramework;

public class JavaClassComposite extends Composite
{
  public final Label lblJava;
  public final ExtendableComboViewer javaClass;
  private IProject project;
  private INewClassWizardPageFactory wizardFactory;

  public JavaClassComposite(Composite parent, int style)
  {
    super(parent, style);

    // Two columns: the label on the left, and a wrapper holding the combo and toolbar on the
    // right.
    var grid = new GridLayout(2, false);
    setLayout(grid);

    lblJava = new Label(this, SWT.NONE);
    lblJava.setText("Java Class");
    lblJava.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

    var javaWrapper = new Composite(this, SWT.NONE);
    javaWrapper.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Zero margins and spacing keep the wrapper's children flush, so the combo and toolbar line up
    // with the label row.
    var gridJava = new GridLayout(3, false);
    gridJava.marginBottom = 0;
    gridJava.marginWidth = 0;
    gridJava.marginHeight = 0;
    gridJava.horizontalSpacing = 0;
    gridJava.verticalSpacing = 0;
    javaWrapper.setLayout(gridJava);

    javaClass = new ExtendableComboViewer(javaWrapper, SWT.NONE);
    var combo = javaClass.getCombo();
    combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // ArrayContentProvider lets the viewer's input be an array or collection of JavaClass
    // elements.
    javaClass.setContentProvider(ArrayContentProvider.getInstance());

    var toolbar = new ToolBar(javaWrapper, SWT.HORIZONTAL);
    toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

    var btnShowClass = new ToolItem(toolbar, SWT.FLAT);
    var classImg = (Image) IconFactory.get(toolbar).getJavaClass16();
    btnShowClass.setImage(classImg);
    // The shell is looked up at click time and passed to the editor or wizard as its parent.
    btnShowClass.addSelectionListener(SelectionAdapter.onWidgetSelected(() -> showEditor(toolbar.getShell())));
    btnShowClass.setToolTipText("Edit Java Class");

    var btnNewClass = new ToolItem(toolbar, SWT.FLAT);
    var newClassImg = (Image) IconFactory.get(toolbar).getNewClass16();
    btnNewClass.setImage(newClassImg);
    btnNewClass.addSelectionListener(SelectionAdapter.onWidgetSelected(() -> createImplementation(toolbar.getShell())));
    btnNewClass.setToolTipText("New Java Class");
  }

  private void createImplementation(Shell shell)
  {
    // Pre-fills the wizard with the selected class name, or an empty string when nothing is
    // selected.
    var nextName = getCurrent().map(JavaClass::getClassName).orElse("");
    String newClassName = JavaUiUtil.createNewJavaClassWithWizard(shell, wizardFactory, project, nextName);
    // A null name means the wizard produced no class, so the current selection is left as it is.
    if (newClassName != null)
    {
      // Blocks until pending validation has finished before the new class is selected.
      waitForBuild();
      javaClass.setSelection(new StructuredSelection(new JavaClass(newClassName)));
    }
  }

  private static void waitForBuild()
  {
    try
    {
      // Passing null gives no progress monitor; a cancel or interrupt is swallowed so the caller
      // still goes on to select the new class.
      ValidationFramework.getDefault().join(null);
    }
    catch (OperationCanceledException | InterruptedException ex)
    {
      // waiting was cancelled or interrupted; continue without it
    }
  }

  private void showEditor(Shell shell)
  {
    var impl = getCurrent();
    // With no selection the button does nothing.
    if (impl.isPresent())
    {
      JavaUiUtil.openJavaEditor(shell, project, impl.get().getClassName());
    }
  }

  private Optional<JavaClass> getCurrent()
  {
    // The cast assumes every combo element is a JavaClass; a null first element yields an empty
    // Optional.
    return Optional.ofNullable((JavaClass) EclipseSelectionUtil.getFirstElement(javaClass.getSelection()));
  }

  /**
   * Both buttons pass this project on; it stays null until this is called.
   */
  public void setIvyProject(IProject project)
  {
    this.project = project;
  }

  public void setTypeFactory(INewClassWizardPageFactory wizardFactory)
  {
    this.wizardFactory = wizardFactory;
  }

}
