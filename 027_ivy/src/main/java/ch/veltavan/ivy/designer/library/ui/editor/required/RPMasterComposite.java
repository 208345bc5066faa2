/*
 * Builds the master side of the required-projects editor: a three-column table (name, ID, version)
 * wrapped in a TableViewer, with Add, Remove, Up and Down buttons stacked in a second column. The
 * table, viewer and buttons are package-visible finals so other classes in this package attach
 * listeners and set input; the composite adds no listeners of its own. The viewer takes array or
 * collection input through ArrayContentProvider and gets its cell text from
 * RequiredProjectsLabelProvider.
 */
package ch.veltavan.ivy.designer.library.ui.editor.required;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

class RPMasterComposite extends Composite {

  private FormToolkit formToolkit;
  final Table requiredProjectsTable;
  final TableViewer viewer;
  final Button addButton;
  final Button removeButton;
  final Button upButton;
  final Button downButton;

  RPMasterComposite(Composite parent, FormToolkit formToolkit) {
    super(parent, SWT.NONE);
    this.formToolkit = formToolkit;
    getFormToolkit().adapt(this);

    GridData gridData13 = new GridData();
    gridData13.horizontalAlignment = GridData.FILL;
    gridData13.verticalAlignment = GridData.CENTER;
    GridData gridData12 = new GridData();
    gridData12.horizontalAlignment = GridData.FILL;
    gridData12.verticalAlignment = GridData.CENTER;
    GridData gridData11 = new GridData();
    gridData11.horizontalAlignment = GridData.FILL;
    gridData11.verticalAlignment = GridData.CENTER;
    GridData gridData10 = new GridData();
    gridData10.horizontalAlignment = GridData.FILL;
    gridData10.grabExcessHorizontalSpace = true;
    gridData10.grabExcessVerticalSpace = true;
    // A span of five rows lets the table stand beside the whole stack of buttons and take all
    // spare space in both directions.
    gridData10.verticalSpan = 5;
    gridData10.verticalAlignment = GridData.FILL;
    GridLayout gridLayout = new GridLayout();
    GridData gridData8 = new GridData();
    GridData gridData9 = new GridData();
    // Only one row can be selected at a time, and the whole row is highlighted.
    requiredProjectsTable = getFormToolkit().createTable(this, SWT.SINGLE | SWT.FULL_SELECTION);
    requiredProjectsTable.setHeaderVisible(true);
    requiredProjectsTable.setLayoutData(gridData10);
    requiredProjectsTable.setLinesVisible(true);
    TableColumn nameColumn = new TableColumn(requiredProjectsTable, SWT.NONE);
    nameColumn.setText("Name");
    // Name and ID start at 135 pixels and Version at 100 pixels, about 370 pixels in all.
    nameColumn.setWidth(135);
    TableColumn idColumn = new TableColumn(requiredProjectsTable, SWT.NONE);
    idColumn.setText("ID");
    idColumn.setWidth(135);
    TableColumn versionColumn = new TableColumn(requiredProjectsTable, SWT.NONE);
    versionColumn.setWidth(100);
    versionColumn.setText("Version");
    // With two columns, creation order puts the table in the first cell and the four buttons in
    // the right column, one under another.
    gridLayout.numColumns = 2;
    addButton = getFormToolkit().createButton(this, "Add", SWT.PUSH);
    addButton.setLayoutData(gridData11);
    gridData8.grabExcessVerticalSpace = false;
    gridData9.grabExcessVerticalSpace = true;
    gridData8.horizontalAlignment = GridData.FILL;
    removeButton = getFormToolkit().createButton(this, "Remove", SWT.PUSH);
    upButton = getFormToolkit().createButton(this, "Up", SWT.PUSH);
    upButton.setLayoutData(gridData12);
    downButton = getFormToolkit().createButton(this, "Down", SWT.PUSH);
    downButton.setLayoutData(gridData13);
    gridData8.verticalAlignment = GridData.CENTER;
    gridData9.horizontalAlignment = GridData.FILL;
    gridData9.verticalAlignment = GridData.FILL;
    gridData8.grabExcessHorizontalSpace = false;
    gridData9.verticalSpan = 5;
    // The viewer wraps the existing table instead of creating its own, so the columns defined
    // above are the ones it fills.
    viewer = new TableViewer(requiredProjectsTable);
    viewer.setLabelProvider(new RequiredProjectsLabelProvider());
    viewer.setContentProvider(new ArrayContentProvider());
    this.setLayout(gridLayout);
  }

  /**
   * A null toolkit from the caller is replaced by a new one on the current display, which must be
   * called on the UI thread.
   */
  private FormToolkit getFormToolkit() {
    if (formToolkit == null) {
      formToolkit = new FormToolkit(Display.getCurrent());
    }
    return formToolkit;
  }
}
