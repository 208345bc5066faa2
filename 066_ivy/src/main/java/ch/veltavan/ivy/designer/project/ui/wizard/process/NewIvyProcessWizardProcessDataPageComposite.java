/*
 * Builds the widget tree for the process data page and exposes each widget through a getter. The
 * page attaches all listeners and toggles enable and visibility state. A five-column data class
 * group holds the "create new" and "existing" radios, the name text and a selection button. Below
 * it come a warning hint for existing classes and a four-column "Parameters" group with the caller
 * text, its selection button and the in/out mapping tree.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.process;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.inoutmapping.InOutDataMappingTableTree;
import ch.veltavan.ivy.guiComponents.swt.inoutmapping.InOutMappingTargetArtifact;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.theme.SwtThemeFix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Content panel for the {@link NewIvyProcessWizardProcessDataPage}.
 */
public class NewIvyProcessWizardProcessDataPageComposite extends Composite {

  private Group dataclassGroup = null;

  private Label dataclassNameLabel = null;

  private Label dataclassCreationLabel = null;

  private Text dataclassNameText = null;

  private Button createNewDataclassButton = null;

  private Button dataclassSelectionButton = null;

  private Button useExistingDataclassButton = null;

  private Group parameterGroup = null;

  private Label callerDataLabel;

  private Text callerDataClass;

  private Button callerDataclassSelectionButton = null;

  private InOutDataMappingTableTree inOutDataMappingTree;

  private CLabel parameterMappingNotAvailableLabel = null;

  /**
   * This is the default constructor
   * @param parent the SWT parent composite object
   * @param style the composite style
   */
  public NewIvyProcessWizardProcessDataPageComposite(Composite parent, int style) {
    super(parent, style);
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    // Creation order fixes the vertical order: data class group, warning hint, parameter group.
    this.setLayout(new GridLayout());
    createDataclassGroup();
    createParameterMappingNotAvailableLabel();
    createCallerDataGroup();
  }

  /**
   * This method initializes dataclassGroup
   */
  private void createDataclassGroup() {
    dataclassGroup = new Group(this, SWT.NONE);
    SwtThemeFix.inheritBackground(dataclassGroup);

    dataclassGroup.setText("Process Data");
    GridLayout dataclassGroupLayout = new GridLayout();
    // Five columns fit the first row: "Use:" label, two radios and two filler labels.
    dataclassGroupLayout.numColumns = 5;
    dataclassGroup.setLayout(dataclassGroupLayout);
    GridData dataclassGroupGridData = new GridData();
    dataclassGroupGridData.grabExcessHorizontalSpace = true;
    dataclassGroupGridData.horizontalAlignment = GridData.FILL;
    dataclassGroupGridData.verticalAlignment = GridData.CENTER;
    dataclassGroup.setLayoutData(dataclassGroupGridData);
    dataclassCreationLabel = new Label(dataclassGroup, SWT.NONE);
    dataclassCreationLabel.setText("Use:");

    createNewDataclassButton = new Button(dataclassGroup, SWT.RADIO);
    createNewDataclassButton.setText("create new");

    useExistingDataclassButton = new Button(dataclassGroup, SWT.RADIO);
    useExistingDataclassButton.setText("existing");

    // Fillers complete the five-cell first row so the name label starts the second row.
    new Label(dataclassGroup, SWT.NONE);
    new Label(dataclassGroup, SWT.NONE);

    dataclassNameLabel = new Label(dataclassGroup, SWT.NONE);
    dataclassNameLabel.setText("Data Class:");

    dataclassNameText = new Text(dataclassGroup, SWT.BORDER);
    // Starts disabled; the page enables it when "create new" is chosen.
    dataclassNameText.setEnabled(false);
    GridData dataclassNameGridData = new GridData();
    // Label, a three-cell text and the selection button fill the five cells of the second row.
    dataclassNameGridData.horizontalSpan = 3;
    dataclassNameGridData.horizontalAlignment = GridData.FILL;
    dataclassNameGridData.verticalAlignment = GridData.CENTER;
    dataclassNameGridData.grabExcessHorizontalSpace = true;
    dataclassNameText.setLayoutData(dataclassNameGridData);
    dataclassSelectionButton = new Button(dataclassGroup, SWT.NONE);
    dataclassSelectionButton.setToolTipText("Select an existing data class for the process.");

    // Occupies the first cell of a further row below the name row.
    new Label(dataclassGroup, SWT.NONE);
  }

  private void createParameterMappingNotAvailableLabel() {
    parameterMappingNotAvailableLabel = new CLabel(this, SWT.NONE);
    // Shown by the page in place of the parameter group when an existing data class is used.
    parameterMappingNotAvailableLabel.setText("Tool support for simple parameter mapping is not available for existing Data Classes.");
    parameterMappingNotAvailableLabel.setImage((Image) IconFactory.get().getWarn(Size.SIZE_16));
  }

  private void createCallerDataGroup() {
    parameterGroup = new Group(this, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    // Four cells per row: label, caller text, selection button and a filler label; the mapping
    // tree then spans all four on its own row.
    gridLayout.numColumns = 4;
    parameterGroup.setLayout(gridLayout);
    parameterGroup.setText("Parameters");
    GridData layoutData = new GridData(GridData.FILL_BOTH);
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.grabExcessVerticalSpace = true;
    parameterGroup.setLayoutData(layoutData);

    callerDataLabel = new Label(parameterGroup, SWT.NONE);
    callerDataLabel.setText("Caller Data:");

    callerDataClass = new Text(parameterGroup, SWT.BORDER); // caller data class
    // The caller text takes the spare width of its row.
    callerDataClass.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    callerDataclassSelectionButton = new Button(parameterGroup, SWT.NONE);
    callerDataclassSelectionButton.setToolTipText("Select an existing data class for the process.");
    new Label(parameterGroup, SWT.NONE);

    inOutDataMappingTree = new InOutDataMappingTableTree(parameterGroup, InOutMappingTargetArtifact.CALLABLE_SUB_PROCESS);
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    gd.horizontalSpan = 4;
    final int ioHeaderHeight = 20;
    final int ioMappingLineHeight = callerDataClass.getLineHeight() + 4;
    final int initiallyDisplayedMappingRowCount = 8;
    // Height fits a header plus eight rows; with a text line height of 16, each row is 20 and the
    // hint is 20 + 20 * 8 = 180 pixels.
    gd.heightHint = ioHeaderHeight + (ioMappingLineHeight * initiallyDisplayedMappingRowCount);
    inOutDataMappingTree.setLayoutData(gd);
    // The tree's UI column is hidden in this wizard.
    inOutDataMappingTree.setVisibilityOfUiColumn(false);
  }

  public Group getDataclassGroup() {
    return dataclassGroup;
  }

  /**
   * Package-private getters are used by the page in the same package; the public ones expose the
   * group, tree and caller widgets more widely.
   */
  Button getUseExistingDataclassButton() {
    return useExistingDataclassButton;
  }

  Button getCreateNewDataclassButton() {
    return createNewDataclassButton;
  }

  Button getDataclassSelectionButton() {
    return dataclassSelectionButton;
  }

  Text getDataclassNameText() {
    return dataclassNameText;
  }

  public Group getParameterGroup() {
    return parameterGroup;
  }

  CLabel getParameterMappingNotAvailableText() {
    return parameterMappingNotAvailableLabel;
  }

  public InOutDataMappingTableTree getInOutDataMappingTree() {
    return inOutDataMappingTree;
  }

  public Text getCallerDataClass() {
    return callerDataClass;
  }

  public Button getCallerDataclassSelectionButton() {
    return callerDataclassSelectionButton;
  }

  @Override
  protected void checkSubclass() {
    // Disable the check that prevents subclassing of SWT components
  }
}
