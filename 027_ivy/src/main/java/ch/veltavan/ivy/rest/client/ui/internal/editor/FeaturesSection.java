/*
 * Shows and edits the feature classes of one REST client configuration: a JSON checkbox, a table
 * of feature class names, and Add and Remove buttons. selectionChanged must run before any
 * handler, because every handler reads the model it stores. Add and Remove change only the model.
 * The table and the checkbox catch up only when refresh runs, which deletes rows whose class the
 * model no longer has and appends rows for new features. Table row tooltips come from the Javadoc
 * of each feature class, looked up in the given project.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.designer.ui.editor.AbstractSection;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.ui.editor.binding.CheckBoxBinding;
import ch.veltavan.ivy.guiComponents.completors.JavadocHelpTextProvider;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;
import ch.veltavan.ivy.rest.client.mapper.JsonFeature;
import ch.veltavan.swt.events.SelectionAdapter;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

class FeaturesSection extends AbstractSection {
  /**
   * Null until selectionChanged is first called, then replaced on every later call; all reads and
   * edits of features go through it.
   */
  private IRestClientConfig model;
  private final IModifyable modifable;
  /**
   * Kept public and final so code outside the section can reach the button after construction.
   */
  public final Button addButton;
  private Button removeButton;
  private final IProject project;
  /**
   * Kept so that refresh can bring the checkbox back in line with the model after the feature list
   * changes.
   */
  private CheckBoxBinding jsonCheckboxBinding;
  private TableViewer tableViewer;

  FeaturesSection(Composite parent, IModifyable modifable, IProject project) {
    super(parent, "Features", 2);
    this.modifable = modifable;
    this.project = project;
    // The call order sets the grid order: the checkbox row spans the full width first, then the
    // table, then the two buttons beside it.
    this.createFeatures();
    this.createFeatureList();
    this.addButton = createAddButton();
    this.createRemoveButton();
  }

  private void createFeatures() {
    var featuresGroup = formToolkit.createComposite(this.panel);
    featuresGroup.setLayout(new RowLayout());
    featuresGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

    var jsonCheckBox = formToolkit.createButton(featuresGroup, "JSON", // NON-NLS-1$
        SWT.CHECK);
    jsonCheckBox.setToolTipText("JSON to Java Mapping Feature");

    // The checkbox reads its state through isJsonEnabled and writes through setJsonEnabled, so
    // checking it adds or removes the JSON feature class in the model.
    this.jsonCheckboxBinding = new CheckBoxBinding(jsonCheckBox, this.modifable,
        this::isJsonEnabled, this::setJsonEnabled);
  }

  private void createFeatureList() {
    Composite tableComposite = new Composite(panel, SWT.BORDER);
    // The table takes one column and two rows, so the Add and Remove buttons created next stack in
    // the column beside it.
    tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));

    TableColumnLayout layout = new TableColumnLayout();
    tableComposite.setLayout(layout);

    Table table = formToolkit.createTable(tableComposite, SWT.MULTI | SWT.FULL_SELECTION
        | SWT.V_SCROLL | SWT.H_SCROLL);
    formToolkit.adapt(table, true, true);

    table.setLinesVisible(true);

    tableViewer = new TableViewer(table);

    TableColumn nameColumn = new TableColumn(table, SWT.NONE);
    TableViewerColumn tableNameCol = new TableViewerColumn(tableViewer, nameColumn);
    layout.setColumnData(nameColumn, new ColumnWeightData(100, false));

    // Only the tooltip comes from this provider; row text is set directly on each TableItem in
    // addMissing.
    tableNameCol.setLabelProvider(new ColumnLabelProvider() {
      @SuppressWarnings("synthetic-access")
      @Override
      public String getToolTipText(Object element) {
        if (element instanceof IRestFeature restFeature) {
          String className = restFeature.getClazz();
          return getJavadoc(className);
        }
        return null;
      }
    });
    // Without this call the viewer never shows the tooltips that the label provider returns.
    ColumnViewerToolTipSupport.enableFor(tableViewer);

  }

  private String getJavadoc(String className) {
    return JavadocHelpTextProvider.getJavadoc(className, this.project);
  }

  private Button createAddButton() {
    Button add = formToolkit.createButton(this.panel, "Add", SWT.PUSH);
    add.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    // In an immutable editor the button is disabled from the start, so features cannot be added.
    add.setEnabled(!this.modifable.isImmutable());
    add.addSelectionListener(SelectionAdapter.onWidgetSelected(this::addFeature));
    return add;
  }

  private void createRemoveButton() {
    this.removeButton = formToolkit.createButton(this.panel, "Remove", SWT.PUSH);
    this.removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    this.removeButton.setEnabled(!this.modifable.isImmutable());
    this.removeButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::removeFeature));
  }

  /**
   * Does nothing when the dialog is cancelled or fails; the table is not updated here.
   */
  private void addFeature() {
    var selectedClass = openClassSelectionDialog();
    if (selectedClass == null) {
      return;
    }
    String featureClass = selectedClass.getFullyQualifiedName();
    // Skips a class that is already configured, so picking the same class twice gives no duplicate
    // entry.
    if (!this.model.hasFeature(featureClass)) {
      model.addFeature(featureClass);
    }
  }

  private IType openClassSelectionDialog() {
    try {
      var openTypeDialog =
          JavaUI.createTypeDialog(panel.getShell(), null,
              // contextual search scope
              SearchEngine.createJavaSearchScope(new IJavaProject[] { JavaCore.create(this.project) }),
              // only classes
              IJavaElementSearchConstants.CONSIDER_CLASSES,
              // single selection
              false,
              // wildcard pattern for searching classes to select
              "*Feature",
              new FeatureTypeSelectionExtension());

      openTypeDialog.setTitle("Select a REST Feature Class");
      openTypeDialog.setBlockOnOpen(true);
      openTypeDialog.open();

      var selection = openTypeDialog.getResult();
      // getResult is null when the dialog is cancelled; a missing or non-type first element also
      // counts as no selection.
      if (selection == null || selection.length < 1 || !(selection[0] instanceof IType)) {
        return null;
      }
      return (IType) selection[0];
    } catch (JavaModelException e) {
      // The failure is both logged and shown to the user, then the method falls through and
      // returns null as if cancelled.
      Policy.getLog().log(e.getStatus());
      ErrorDialog.openError(panel.getShell(), "Select a REST Feature Class",
          "The class selection dialog could not be opened.", e.getStatus());
    }
    return null;
  }

  private void removeFeature() {
    // The table allows multi-select, but only the single index returned here is removed per click;
    // -1 means nothing is selected.
    int index = tableViewer.getTable().getSelectionIndex();
    if (index < 0) {
      return;
    }
    TableItem item = tableViewer.getTable().getItem(index);
    // Each row's data is the IRestFeature stored in addMissing, so the cast holds for rows that
    // method created.
    this.model.removeFeature((IRestFeature) item.getData());
  }

  /**
   * Switches the section to another client configuration and redraws it from that model.
   */
  void selectionChanged(IRestClientConfig newModel) {
    this.model = newModel;
    refresh();
  }

  void refresh() {
    // With no features the table is cleared and the section collapsed, so an empty list takes no
    // space.
    if (this.model.getFeatures().isEmpty()) {
      tableViewer.getTable().removeAll();
      this.section.setExpanded(false);
    } else {
      // Stale rows go first, so addMissing compares against only the rows that are still valid.
      removeUnexisting();
      addMissing();
    }
    this.jsonCheckboxBinding.refresh();
  }

  private void addMissing() {
    for (var feature : this.model.getFeatures()) {
      var addFeature = true;
      for (var tableItem : tableViewer.getTable().getItems()) {
        // Rows are matched by displayed text, the class name, not by object identity, so a feature
        // re-created with the same class keeps its row.
        if (feature.getClazz().equals(tableItem.getText())) {
          addFeature = false;
          break;
        }
      }
      if (addFeature) {
        var newItem = new TableItem(tableViewer.getTable(), SWT.NONE);
        newItem.setText(feature.getClazz());
        newItem.setData(feature);
      }
    }
  }

  private void removeUnexisting() {
    for (TableItem tableItem : tableViewer.getTable().getItems()) {
      // Disposing a row while looping is fine because getItems returns an array taken before the
      // loop starts.
      if (!this.model.hasFeature(tableItem.getText())) {
        tableItem.dispose();
      }
    }
  }

  private boolean isJsonEnabled() {
    return this.model.hasFeature(JsonFeature.class.getName());
  }

  /**
   * The guards stop a second add of the JSON class, and stop getFeature(...).get() from running
   * when the feature is absent, which would throw.
   */
  private void setJsonEnabled(boolean enabled) {
    if (enabled) {
      if (isJsonEnabled()) {
        return;
      }
      this.model.addFeature(JsonFeature.class.getName());
    } else {
      if (!isJsonEnabled()) {
        return;
      }
      var jsonFeature = this.model.getFeature(JsonFeature.class.getName()).get();
      this.model.removeFeature(jsonFeature);
    }
  }

}
