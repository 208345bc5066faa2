/*
 * Builds the widgets for the first page of the test wizard on a two-column grid: a read-only
 * drop-down for the project under test and a checkbox table of test flavours, each beside its
 * label. The two viewers are package-visible fields so that the wizard page and wizard can set
 * their providers, input and listeners.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test;

import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

class NewTestProjectPanel extends Composite
{

  ExtendableComboViewer testee;
  CheckboxTableViewer testFlavours;

  public NewTestProjectPanel(Composite parent)
  {
    super(parent, SWT.NONE);
    initialize();
  }

  private void initialize()
  {
    setLayout(new GridLayout(2, false));
    initName();
    initTemplates();
  }

  private void initName()
  {
    Label label = new Label(this, SWT.NONE);
    // The ampersand makes t the label's mnemonic key.
    label.setText("Project under &test:");

    testee = new ExtendableComboViewer(this, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
    testee.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  private void initTemplates()
  {
    Label label = new Label(this, SWT.NONE);
    label.setText("Test flavours:");
    // Top-aligned so the label stays beside the top of the taller table.
    label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    Table table = new Table(this, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
    // The 4 is the SWT.FILL value, so the table fills its cell and grabs the remaining space in
    // both directions.
    table.setLayoutData(new GridData(4, 4, true, true));
    testFlavours = new CheckboxTableViewer(table);
    testFlavours.setContentProvider(new ArrayContentProvider());
  }

}
