/*
 * Builds the widgets for the new process wizard page: a single "Process" group on a five-column
 * grid. It holds rows for the project, the namespace with a new-group button, the name, and the
 * process-type radios. Only creation and layout happen here; listeners, combo contents, label
 * providers and the initial radio state are set by the page through the package-private getters.
 * Grid cells are filled in creation order, so the order of the row methods decides the row order.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.process;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.swt.theme.SwtThemeFix;

import java.util.stream.Stream;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewIvyProcessWizardPageComposite extends Composite {

  private Group processGroup = null;
  private Label projectNameLabel = null;
  private Label processGroupLabel = null;
  private Text processNameText = null;
  private Label processNameLabel = null;
  private Combo projectCombo = null;
  private ComboViewer projectComboViewer = null;
  private Label processTypeLabel = null;
  private Button standardTypeButton = null;
  private Button callableTypeButton = null;
  private Button processWsTypeButton = null;
  private Combo processGroupCombo = null;
  private Button newProcessGroupButton = null;
  private ComboViewer processGroupComboViewer = null;

  public NewIvyProcessWizardPageComposite(Composite parent, int style) {
    super(parent, style);
    initialize();
  }

  private void initialize() {
    createProcessGroup();
    setLayout(new GridLayout());
  }

  /**
   * This method initializes processGroup
   */
  private void createProcessGroup() {

    var gridLayout = new GridLayout();
    // The project, namespace and name rows each fill exactly five columns (label plus spans). The
    // type row fills four: a label and three radios.
    gridLayout.numColumns = 5;
    var gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.BEGINNING;
    gridData.grabExcessVerticalSpace = false;
    processGroup = new Group(this, SWT.NONE);
    processGroup.setText("Process");
    processGroup.setLayout(gridLayout);
    processGroup.setLayoutData(gridData);

    SwtThemeFix.inheritBackground(processGroup);

    createProjectRow();
    createProcessGroupRow();
    createProcessNameRow();
    createProcessKindRow();
  }

  private void createProjectRow() {
    projectNameLabel = new Label(processGroup, SWT.NONE);
    projectNameLabel.setText("Project:");
    projectNameLabel.setLayoutData(new GridData());

    var projectComboGridData = new GridData();
    projectComboGridData.horizontalAlignment = GridData.FILL;
    projectComboGridData.grabExcessHorizontalSpace = true;
    // Spanning four columns makes the combo fill the rest of the row after its label.
    projectComboGridData.horizontalSpan = 4;
    projectComboGridData.verticalAlignment = GridData.CENTER;
    projectCombo = new Combo(processGroup, SWT.READ_ONLY);
    projectCombo.setLayoutData(projectComboGridData);
    // The viewer wraps the read-only combo; the page supplies its label provider and entries.
    projectComboViewer = new ComboViewer(projectCombo);
  }

  /**
   * Setting exclude on both GridData objects makes the grid layout skip these cells, so the
   * following rows move up instead of leaving a blank row. The change applies at the group's next
   * layout. The casts rely on the GridData set in createProjectRow.
   */
  public void showProjectRow(boolean show) {
    GridData labelGrid = (GridData) projectNameLabel.getLayoutData();
    GridData comboGrid = (GridData) projectCombo.getLayoutData();
    Stream.of(labelGrid, comboGrid)
        .forEach((grid) -> grid.exclude = !show);
    projectNameLabel.setVisible(show);
    projectCombo.setVisible(show);
  }

  private void createProcessGroupRow() {
    processGroupLabel = new Label(processGroup, SWT.NONE);
    processGroupLabel.setText("Namespace:");

    var processGroupComboGridData = new GridData();
    // A span of three leaves the fifth column for the new-group button created right after.
    processGroupComboGridData.horizontalSpan = 3;
    processGroupComboGridData.horizontalAlignment = GridData.FILL;
    processGroupComboGridData.verticalAlignment = GridData.CENTER;
    processGroupComboGridData.grabExcessHorizontalSpace = true;
    processGroupCombo = new Combo(processGroup, SWT.READ_ONLY);
    processGroupCombo.setLayoutData(processGroupComboGridData);
    processGroupComboViewer = new ComboViewer(processGroupCombo);
    // The button gets no text here; the page gives it an icon and enables it only for existing
    // projects.
    newProcessGroupButton = new Button(processGroup, SWT.NONE);
    newProcessGroupButton.setToolTipText("Create a new process group.");
  }

  private void createProcessNameRow() {
    processNameLabel = new Label(processGroup, SWT.NONE);
    processNameLabel.setText("Name:");
    processNameText = new Text(processGroup, SWT.BORDER);
    var processNameGrid = new GridData();
    // The text fills its four columns but does not claim extra space of its own.
    processNameGrid.grabExcessHorizontalSpace = false;
    processNameGrid.verticalAlignment = GridData.CENTER;
    processNameGrid.horizontalSpan = 4;
    processNameGrid.horizontalAlignment = GridData.FILL;
    processNameText.setLayoutData(processNameGrid);
  }

  private void createProcessKindRow() {
    processTypeLabel = new Label(processGroup, SWT.NONE);
    processTypeLabel.setText("Type:");

    // All three radios share the group as parent, so SWT keeps at most one checked. None is
    // checked until the page selects one.
    standardTypeButton = new Button(processGroup, SWT.RADIO);
    standardTypeButton.setText(ProcessKind.NORMAL.getProcessName());

    callableTypeButton = new Button(processGroup, SWT.RADIO);
    callableTypeButton.setText(ProcessKind.CALLABLE_SUB.getProcessName());

    processWsTypeButton = new Button(processGroup, SWT.RADIO);
    processWsTypeButton.setText(ProcessKind.WEB_SERVICE.getProcessName());
  }

  /**
   * Package-private accessors let the page in this package attach listeners and fill content
   * without exposing the widgets more widely.
   */
  Text getProcessNameText() {
    return processNameText;
  }

  Button getStandardTypeButton() {
    return standardTypeButton;
  }

  Button getCallableTypeButton() {
    return callableTypeButton;
  }

  Button getProcessWsTypeButton() {
    return processWsTypeButton;
  }

  ComboViewer getProjectComboViewer() {
    return projectComboViewer;
  }

  Button getNewProcessGroupButton() {
    return newProcessGroupButton;
  }

  ComboViewer getProcessGroupComboViewer() {
    return processGroupComboViewer;
  }

}
