/*
 * Builds the input form of the combine wizard page as a two-column grid of label and field rows
 * for the project, the namespace, the new Data Class name and the combined attribute name. The
 * controls are package-visible fields so that the page can fill them, attach listeners to them and
 * read their text.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class DataClassCombineConfigComposite extends Composite
{

  Combo project;
  Text namespace;
  Text dataClassName;
  Text combineeName;
  Button webPageRefactorings;

  DataClassCombineConfigComposite(Composite parent, int style)
  {
    super(parent, style);
    createControl();
  }

  private void createControl()
  {
    // Two columns of unequal width hold one label and the field created right after it on each
    // row. Creating a label without its field would shift every later row.
    GridLayout layout = new GridLayout(2, false);
    layout.horizontalSpacing = 5;
    layout.marginWidth = 5;
    setLayout(layout);

    Label projectLabel = new Label(this, SWT.NONE);
    projectLabel.setText("&Project:");
    project = new Combo(this, SWT.READ_ONLY);
    project.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label namespaceLabel = new Label(this, SWT.NONE);
    namespaceLabel.setText("Name&space:");
    namespace = new Text(this, SWT.BORDER);
    namespace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label dataClassNameLabel = new Label(this, SWT.NONE);
    dataClassNameLabel.setText("&Data Class name:");
    dataClassName = new Text(this, SWT.BORDER);
    dataClassName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label extracteeNameLabel = new Label(this, SWT.NONE);
    extracteeNameLabel.setText("Combined attribute name:");
    combineeName = new Text(this, SWT.BORDER);
    combineeName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

}
