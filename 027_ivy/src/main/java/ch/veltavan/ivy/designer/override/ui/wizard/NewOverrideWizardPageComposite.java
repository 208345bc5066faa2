/*
 * Builds the form for creating an override: three stacked groups for choosing the original
 * component, defining the replacement, and choosing whether to open an editor, followed by a
 * status line at the bottom. The constructor creates every widget. Package-private getters then
 * hand the radio buttons, text fields, tool items, project viewer and check box to the wizard
 * page, which wires listeners to them and reads their values. The same page reports feedback
 * through the status line, using setErrorMessage, setInfoMessage and clearMessage. Each of the
 * three group builders creates its own widgets, and their call order fixes the vertical order on
 * screen.
 */
package ch.veltavan.ivy.designer.override.ui.wizard;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.theme.SwtThemeFix;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class NewOverrideWizardPageComposite extends Composite
{
  private Group fromGroup = null;
  private Group toGroup = null;
  private Button hdTypeButton = null;
  private Label typeLabel = null;
  private Button processTypeButton = null;
  private Label originalIdLabel = null;
  private Text componentIdText = null;
  private ToolItem selectComponentButton = null;
  private ToolItem selectTargetComponentButton = null;
  private Label namespaceLabel = null;
  private Label nameLabel = null;
  private Text replacementNamespaceText = null;
  private Text replacementNameText = null;
  private CLabel errorInfoLabel = null;
  private Group editorGroup = null;
  /**
   * Holds the "open replacement after creation" choice and starts out checked, so callers that
   * never touch it get true.
   */
  private Button openEditorBox = null;
  private Label dataclassPreviewLabel = null;
  private Text dataclassPreviewText = null;
  private Combo projectCombo = null;
  private Label projectLabel = null;
  /**
   * Wraps projectCombo so the page can work with project objects instead of raw strings; only the
   * viewer is exposed through a getter.
   */
  private ComboViewer projectComboViewer = null;

  /**
   * Every widget field is assigned during this call, so all getters return non-null references as
   * soon as construction finishes.
   */
  public NewOverrideWizardPageComposite(Composite parent, int style)
  {
    super(parent, style);
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize()
  {
    // Prepared here but attached only after the groups are built, so the status label can be
    // created last.
    GridData errorInfoLayoutData = new GridData();
    errorInfoLayoutData.grabExcessHorizontalSpace = true;
    errorInfoLayoutData.verticalAlignment = GridData.CENTER;
    errorInfoLayoutData.grabExcessVerticalSpace = false;
    errorInfoLayoutData.horizontalAlignment = GridData.FILL;
    GridLayout layout = new GridLayout();
    // With a single column, children stack top to bottom in creation order: from group, to group,
    // editor group, then the status label.
    layout.numColumns = 1;
    this.setLayout(layout);
    createFromGroup();
    createToGroup();
    createEditorGroup();
    this.setSize(new Point(397, 314));
    // Created last so it sits below the editor group; setErrorMessage, setInfoMessage and
    // clearMessage rely on this field being set.
    errorInfoLabel = new CLabel(this, SWT.NONE);
    errorInfoLabel.setLayoutData(errorInfoLayoutData);
    
  }
  
  /**
   * This method initializes fromGroup	
   *
   */
  private void createFromGroup()
  {
    GridData componentIdLayoutData = new GridData();
    componentIdLayoutData.horizontalSpan = 2;
    componentIdLayoutData.horizontalAlignment = GridData.FILL;
    componentIdLayoutData.verticalAlignment = GridData.CENTER;
    componentIdLayoutData.grabExcessHorizontalSpace = true;
    GridLayout fromGroupLayout = new GridLayout();
    // Four columns per row: the first row is the type label, two radio buttons and a filler label;
    // the second is the identifier label, the id text spanning two cells, and the tool bar.
    fromGroupLayout.numColumns = 4;
    GridData fromGroupLayoutData = new GridData();
    fromGroupLayoutData.horizontalAlignment = GridData.FILL;
    fromGroupLayoutData.grabExcessHorizontalSpace = true;
    fromGroupLayoutData.verticalAlignment = GridData.CENTER;
    fromGroup = new Group(this, SWT.NONE);
    fromGroup.setText("Select component to override (original)");
    fromGroup.setLayout(fromGroupLayout);
    fromGroup.setLayoutData(fromGroupLayoutData);
    SwtThemeFix.inheritBackground(fromGroup);
    typeLabel = new Label(fromGroup, SWT.NONE);
    typeLabel.setText("Type:");
    hdTypeButton = new Button(fromGroup, SWT.RADIO);
    hdTypeButton.setText("Html Dialog");
    processTypeButton = new Button(fromGroup, SWT.RADIO);
    processTypeButton.setText("Sub Process");
    // Empty filler that takes the fourth cell, so the identifier label starts a new row.
    new Label(fromGroup, SWT.NONE);
    originalIdLabel = new Label(fromGroup, SWT.NONE);
    originalIdLabel.setText("Identifier:");
    componentIdText = new Text(fromGroup, SWT.BORDER | SWT.READ_ONLY);
    componentIdText.setEditable(true);
    componentIdText.setToolTipText("ID of the selected component.");
    // Disabled, so the user cannot type into it; the page reaches it through getComponentIdText.
    componentIdText.setEnabled(false);
    componentIdText.setLayoutData(componentIdLayoutData);
    ToolBar toolbar = new ToolBar(fromGroup, SWT.HORIZONTAL);
    // Neither grab flag is set, so the tool bar keeps its natural width while the id text absorbs
    // the extra space.
    toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
    selectComponentButton = new ToolItem(toolbar, SWT.FLAT);
    selectComponentButton.setToolTipText("Select component to override");
  }

  /**
   * This method initializes toGroup	
   *
   */
  private void createToGroup()
  {
    GridData dataclassPreviewLayoutData = new GridData();
    dataclassPreviewLayoutData.horizontalSpan = 2;
    dataclassPreviewLayoutData.horizontalAlignment = GridData.FILL;
    dataclassPreviewLayoutData.verticalAlignment = GridData.CENTER;
    dataclassPreviewLayoutData.grabExcessHorizontalSpace = true;
    GridData replacementNameLayoutData = new GridData();
    replacementNameLayoutData.grabExcessHorizontalSpace = true;
    replacementNameLayoutData.verticalAlignment = GridData.CENTER;
    replacementNameLayoutData.horizontalSpan = 2;
    replacementNameLayoutData.horizontalAlignment = GridData.FILL;
    GridData replacementNamespaceLayoutData = new GridData();
    replacementNamespaceLayoutData.grabExcessHorizontalSpace = true;
    replacementNamespaceLayoutData.verticalAlignment = GridData.CENTER;
    replacementNamespaceLayoutData.horizontalSpan = 2;
    replacementNamespaceLayoutData.horizontalAlignment = GridData.FILL;
    GridLayout toGroupLayout = new GridLayout();
    // Rows of four cells: the project label, combo (span 1), tool bar and a filler; then namespace
    // and name rows of label, text spanning two cells, and filler; finally the dataclass row of
    // label plus text, which leaves its fourth cell empty.
    toGroupLayout.numColumns = 4;
    GridData toGroupLayoutData = new GridData();
    toGroupLayoutData.grabExcessHorizontalSpace = true;
    toGroupLayoutData.verticalAlignment = GridData.CENTER;
    toGroupLayoutData.horizontalAlignment = GridData.FILL;
    toGroup = new Group(this, SWT.NONE);
    toGroup.setText("Override definition (replacement)");
    toGroup.setToolTipText("");
    toGroup.setLayout(toGroupLayout);
    toGroup.setLayoutData(toGroupLayoutData);
    SwtThemeFix.inheritBackground(toGroup);
    projectLabel = new Label(toGroup, SWT.NONE);
    projectLabel.setText("Project:");
    // Must run after toGroup is assigned above, because createProjectCombo parents the combo on
    // the toGroup field.
    createProjectCombo();
    ToolBar toolbar = new ToolBar(toGroup, SWT.HORIZONTAL);
    toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
    selectTargetComponentButton = new ToolItem(toolbar, SWT.FLAT);
    selectTargetComponentButton.setToolTipText("Select overriding component");
    // Filler completing the project row, so "Namespace:" begins the next row.
    new Label(toGroup, SWT.NONE);
    namespaceLabel = new Label(toGroup, SWT.NONE);
    namespaceLabel.setText("Namespace:");
    replacementNamespaceText = new Text(toGroup, SWT.BORDER);
    replacementNamespaceText.setEnabled(false);
    replacementNamespaceText.setText("");
    replacementNamespaceText.setToolTipText("Namespace of the replacement component.");
    replacementNamespaceText.setLayoutData(replacementNamespaceLayoutData);
    new Label(toGroup, SWT.NONE);
    nameLabel = new Label(toGroup, SWT.NONE);
    nameLabel.setText("Name:");
    replacementNameText = new Text(toGroup, SWT.BORDER);
    replacementNameText.setEnabled(false);
    replacementNameText.setText("");
    replacementNameText.setToolTipText("Name of the replacement component.");
    replacementNameText.setLayoutData(replacementNameLayoutData);
    new Label(toGroup, SWT.NONE);
    dataclassPreviewLabel = new Label(toGroup, SWT.NONE);
    dataclassPreviewLabel.setText("Dataclass:");
    // Starts disabled like the other replacement fields; its tooltip describes it as the name of
    // the data class to be created.
    dataclassPreviewText = new Text(toGroup, SWT.BORDER);
    dataclassPreviewText.setEnabled(false);
    dataclassPreviewText.setToolTipText("Name of the data class that will be created (copy from original).");
    dataclassPreviewText.setLayoutData(dataclassPreviewLayoutData);
  }

  Text getReplacementNamespaceText()
  {
    return replacementNamespaceText;
  }
  
  Text getReplacementNameText()
  {
    return replacementNameText;
    
  }

  
  Text getComponentIdText()
  {
    return componentIdText;
    
  }
  
  Button getHdTypeFromButton()
  {
    return hdTypeButton;
  }
  
  Button getProcessTypeButton()
  {
    return processTypeButton;
  }
  
  ToolItem getSelectComponentButton()
  {
    return selectComponentButton;
  }
  
  ToolItem getTargetComponentButton()
  {
    return selectTargetComponentButton;
  }

  Button getOpenEditorBox()
  {
    return openEditorBox;
  }
  
  Text getDataclassPreviewText()
  {
    return dataclassPreviewText;
  }
  
  ComboViewer getProjectComboViewer()
  {
    return projectComboViewer;
  }

  void setErrorMessage(String errorMsg)
  {
    // System colors belong to the display, so they are not disposed here; red text with the error
    // icon marks a problem.
    errorInfoLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
    errorInfoLabel.setImage((Image) IconFactory.get().getError(Size.SIZE_16));
    errorInfoLabel.setText(errorMsg);
  }
  
  void setInfoMessage(String infoMessage)
  {
    // Same label as for errors, switched to black text and the info icon, so only one message
    // shows at a time.
    errorInfoLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
    errorInfoLabel.setImage((Image) IconFactory.get().getInfo(Size.SIZE_16));
    errorInfoLabel.setText(infoMessage);
  }
  
  /**
   * Leaves the foreground color as the last message set it; the next setErrorMessage or
   * setInfoMessage call sets it again.
   */
  public void clearMessage()
  {
    errorInfoLabel.setImage(null);
    errorInfoLabel.setText("");
  }

  /**
   * This method initializes editorGroup	
   *
   */
  private void createEditorGroup()
  {
    GridData openEditorLayoutData = new GridData();
    openEditorLayoutData.grabExcessHorizontalSpace = true;
    openEditorLayoutData.verticalAlignment = GridData.CENTER;
    openEditorLayoutData.horizontalAlignment = GridData.FILL;
    GridData editorGroupLayoutData = new GridData();
    editorGroupLayoutData.horizontalAlignment = GridData.FILL;
    editorGroupLayoutData.grabExcessHorizontalSpace = true;
    editorGroupLayoutData.verticalAlignment = GridData.CENTER;
    editorGroup = new Group(this, SWT.NONE);
    editorGroup.setLayout(new GridLayout());
    editorGroup.setText("Finally...");
    editorGroup.setLayoutData(editorGroupLayoutData);
    SwtThemeFix.inheritBackground(editorGroup);
    openEditorBox = new Button(editorGroup, SWT.CHECK);
    openEditorBox.setText("Open replacement after creation");
    openEditorBox.setToolTipText("If checked, the created replacement resource will be opened in an appropriate editor after creation");
    // Default is checked, so the replacement is opened unless the user unticks this box.
    openEditorBox.setSelection(true);
    openEditorBox.setLayoutData(openEditorLayoutData);
  }

  /**
   * This method initializes projectCombo	
   *
   */
  private void createProjectCombo()
  {
    GridData projectComboLayoutData = new GridData();
    projectComboLayoutData.grabExcessHorizontalSpace = true;
    projectComboLayoutData.verticalAlignment = GridData.CENTER;
    // Span 1 keeps the combo in the second column, leaving the third for the target tool bar.
    projectComboLayoutData.horizontalSpan = 1;
    projectComboLayoutData.horizontalAlignment = GridData.FILL;
    // READ_ONLY restricts the user to the entries the viewer supplies; free text cannot be
    // entered.
    projectCombo = new Combo(toGroup, SWT.READ_ONLY);
    projectCombo.setLayoutData(projectComboLayoutData);
    projectComboViewer = new ComboViewer(projectCombo);
  }

}
