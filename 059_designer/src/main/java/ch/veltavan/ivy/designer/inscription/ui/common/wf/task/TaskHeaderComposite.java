/*
 * An SWT composite that lays out the task header inputs in a two-column grid: a label on the left
 * and its editor on the right, for name, description, category, responsible and priority.
 * withoutResponsibility and withoutPriority return the composite, so they can be chained after
 * construction to drop those rows from the layout. main shows the composite alone in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.task;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.PriorityComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.ResponsibilityComposite;
import ch.veltavan.ivy.guiComponents.swt.dialogs.category.UsageType;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.layout.GridSize;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class TaskHeaderComposite extends Composite
{
  public final PriorityComposite priorityComposite;
  public final IvyScriptEditor nameEditor;
  public final IvyScriptEditor descriptionEditor;
  public final IvyScriptEditor categoryEditor;
  public final ResponsibilityComposite responsibility;
  public final Label responsibleLabel;
  private final Label priorityLabel;
  public final Label descriptionLabel;

  public TaskHeaderComposite(Composite parent, int style)
  {
    super(parent, style);
    // Each label and its editor make up one row; false means the columns are not forced to equal
    // width.
    setLayout(new GridLayout(2, false));
    Label nameLabel = new Label(this, SWT.NONE);
    nameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    nameLabel.setText("Name");
    // The name and description are macro script editors, and the description uses the small
    // multi-line style.
    nameEditor = IvyInscriptionScript.createMacro(this).toScriptEditor();
    nameEditor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    descriptionLabel = new Label(this, SWT.NONE);
    descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    descriptionLabel.setText("Description");
    descriptionEditor = IvyInscriptionScript.createMacro(this).styleSmallMultiLine().toScriptEditor();
    descriptionEditor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    Label categoryLabel = new Label(this, SWT.NONE);
    categoryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    categoryLabel.setText("Category");
    // The category editor is created for the TASK usage type.
    categoryEditor = IvyInscriptionScript.createCategory(this, UsageType.TASK);
    categoryEditor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    responsibleLabel = new Label(this, SWT.NONE);
    responsibleLabel.setText("Responsible");
    responsibleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    responsibility = new ResponsibilityComposite(this, SWT.NONE);
    responsibility.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
    priorityLabel = new Label(this, SWT.NONE);
    priorityLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    priorityLabel.setText("Priority");
    priorityComposite = new PriorityComposite(this, SWT.NONE);
    priorityComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    GridSize.sync(responsibility.responsibleCombo, priorityComposite.priority);
  }

  /**
   * The label and its widget are hidden together, so the whole row goes away; the method returns
   * this for chaining.
   */
  public TaskHeaderComposite withoutResponsibility()
  {
    hide(responsibleLabel);
    hide(responsibility);
    return this;
  }

  public TaskHeaderComposite withoutPriority()
  {
    hide(priorityLabel);
    hide(priorityComposite);
    return this;
  }

  private static void hide(Control widget)
  {
    // setVisible alone would leave an empty grid cell, so exclude is also set and GridLayout skips
    // the control on its next layout pass. The cast needs GridData, which the constructor sets on
    // every control passed to this method.
    widget.setVisible(false);
    ((GridData)widget.getLayoutData()).exclude = true;
  }

  public static void main(String[] args)
  {
    // Runs the composite alone in a RootTestShell, with every row shown.
    RootTestShell.run(shell -> new TaskHeaderComposite(shell, SWT.NONE));
  }
}
