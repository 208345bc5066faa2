/*
 * Builds the single page of the new-rule-file wizard in a two-column grid: a project combo, a
 * namespace field, a file name field, and DRL and decision table radio buttons. Every text edit,
 * combo change or radio selection calls verify. verify copies all widget values into the shared
 * NewIvyRuleInformation, runs NewIvyRuleValidation on it and shows the result on the page.
 * setSelectedRuleResourceType must be called before createControl, because the radio buttons read
 * the chosen index only while they are built. The project section is built before the namespace
 * section, since the default namespace depends on the project in the combo.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.IvyWizardHelper;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.kie.api.io.ResourceType;

public class NewIvyRuleFileWizardPage extends AbstractIvyResourceWizardPage {

  /**
   * The count sizes the radio array, and DRL and DECISION_TABLE name its two slots.
   */
  private static final int NUMBER_OF_RULE_RESOURCE_TYPES_SUPPORTED = 2;
  private static final int DRL = 0;
  private static final int DECISION_TABLE = 1;

  private ComboViewer targetProjectCombo;
  private Text ruleFileNameText;
  private Text ruleNamespaceText;
  private Button[] ruleResourceTypeRadio;
  /**
   * Index of the radio button that starts selected. It stays 0, which is DRL, if
   * setSelectedRuleResourceType is never called.
   */
  private int selectedRuleResourceType;

  private final NewIvyRuleInformation ruleInformation;
  private final RuleTypeChangeListener ruleTypeChangeListener = new RuleTypeChangeListener();
  private final NewIvyRuleValidation validation = new NewIvyRuleValidation();

  public NewIvyRuleFileWizardPage(ISelection selection, NewIvyRuleInformation ruleInformation) {
    super("wizardPage rulefile", "Rule File", "Create a new "+Advisor.instance().getProductName()+" rule file.", "/icons/wizard_new_rule_file.png", 
        selection);
    this.ruleInformation = ruleInformation;
  }

  @Override
  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    container.setLayout(layout);
    layout.numColumns = 2;
    layout.verticalSpacing = 9;
    
    // Order matters: the namespace section reads the project combo, and each section fills one row
    // of label and control.
    try {
      createProjectSection(container);
      createNamespaceSection(container);
      createRuleFileNameSection(container);
      createRuleTypeRadioButtons(container);
    }
    catch (Exception ex) {
      // If any section throws, a bug dialog is shown and the later sections are not built, but the
      // container is still set as the page's control.
      SwtCommonDialogs.openBugDialog(parent, ex);
    }
    setControl(container);
    // The page starts incomplete, and only verify, through the validation result, can change that.
    setPageComplete(false);
    
    parent.addHelpListener(e -> DesignerHelp.newRuleFileWizard());
  }

  private void createNamespaceSection(Composite container) throws ResourceDataModelException {
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    IvyWizardHelper.createLabel(container, "&Namespace:");
    // A namespace taken from the selected resource under the rules folder wins. The project's
    // default data class namespace is used only when that is empty and a project is selected.
    String namespace = findNamespaceOfSelectedRuleFile();
    IIvyProject targetProject = IvyWizardHelper.getProjectFromCombo(targetProjectCombo);
    if(StringUtils.isEmpty(namespace) && targetProject!=null) {
      namespace = IProjectDataClassManager.of(targetProject.project()).getDefaultNamespace();
    }
    this.ruleNamespaceText = IvyWizardHelper.createTextField(container, SWT.BORDER | SWT.SINGLE, gd, namespace);
    this.ruleNamespaceText.addModifyListener((ModifyEvent event) -> verify());
  }

  private String findNamespaceOfSelectedRuleFile() {
    // Namespaces are resolved relative to the rules folder, the same root NewIvyRuleInformation
    // uses to build the namespace folder.
    return findNamespaceOfSelectedResource(new Path( "rules" ));
  }

  private void createProjectSection(Composite container) throws PersistencyException {
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    IvyWizardHelper.createLabel(container, "&Project Name:");
    this.targetProjectCombo = IvyWizardHelper.createProjectSelectionCombo(this, container, SWT.BORDER | SWT.SINGLE, gd);
    // Preselects the project passed to the wizard, if there is one.
    if (ruleInformation.getProject() != null) {
      this.targetProjectCombo.setSelection(new StructuredSelection(ruleInformation.getProject()));
    }
    this.targetProjectCombo.addSelectionChangedListener( event -> verify());
  }

  protected void createRuleFileNameSection(Composite container) {
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    IvyWizardHelper.createLabel(container, "N&ame:");
    this.ruleFileNameText = IvyWizardHelper.createTextField(container, SWT.BORDER | SWT.SINGLE, gd, null);
    // Focus goes to the name field, the one field that starts empty.
    this.ruleFileNameText.setFocus();
    this.ruleFileNameText.addModifyListener(event -> verify());
  }

  private void createRuleTypeRadioButtons(Composite container) {

    Label label = new Label(container, SWT.NONE);

    label.setText("&Type:");
    GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    gridData.verticalIndent = 5;
    label.setLayoutData(gridData);

    Composite radioButtonGroup = new Composite(container, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginWidth = 0;
    radioButtonGroup.setLayout(gridLayout);

    // The array holds exactly the two buttons created below, at the DRL and DECISION_TABLE
    // indices.
    ruleResourceTypeRadio = new Button[NUMBER_OF_RULE_RESOURCE_TYPES_SUPPORTED];

    ruleResourceTypeRadio[DRL] = new Button(radioButtonGroup, SWT.RADIO);
    ruleResourceTypeRadio[DRL].addSelectionListener(ruleTypeChangeListener);
    ruleResourceTypeRadio[DRL].setText("DRL");

    ruleResourceTypeRadio[DECISION_TABLE] = new Button(radioButtonGroup, SWT.RADIO);
    ruleResourceTypeRadio[DECISION_TABLE].addSelectionListener(ruleTypeChangeListener);
    ruleResourceTypeRadio[DECISION_TABLE].setText("Decision Table");

    // Only the initial choice is set here. SWT radio buttons that share a composite deselect each
    // other from then on.
    ruleResourceTypeRadio[selectedRuleResourceType].setSelection(true);
  }

  /**
   * Both radio buttons share this listener. SWT notifies the newly selected and the deselected
   * button alike, so verify can run twice per change, and each run recomputes everything from the
   * widgets.
   */
  private class RuleTypeChangeListener implements SelectionListener {
    @Override
    public void widgetSelected(SelectionEvent arg0) {
      verify();
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent arg0) {
      // do nothing
    }
  }

  private void verify() {
    // State is cleared first so that an error or completion from the previous input does not
    // outlast the new validation.
    setPageComplete(false);
    setMessage(null, IMessageProvider.ERROR);
    // The validator reads only the information object, so the inputs are copied into it before
    // validating.
    collectInputs();
    WizardPageValidator.ValidationResult result = validation.validate(ruleInformation);
    result.displayOnWizardPage(this);
  }

  private void collectInputs() {
    IIvyProject targetProject = IvyWizardHelper.getProjectFromCombo(targetProjectCombo);
    // The project must be set before namespace and name, because NewIvyRuleInformation ignores
    // those setters while its project is null. The type must be set before the name, because the
    // rule path uses the type's extension.
    ruleInformation.setProject(targetProject == null ? null : targetProject);
    ruleInformation.setType(getType());
    ruleInformation.setNamespace(ruleNamespaceText.getText());
    ruleInformation.setName(ruleFileNameText.getText());
  }

  public ResourceType getType() {
    // Anything other than a selected DRL button counts as DTABLE.
    if (ruleResourceTypeRadio[DRL].getSelection()) {
      return ResourceType.DRL;
    }
    return ResourceType.DTABLE;
  }

  public void setSelectedRuleResourceType(String ruleResourceType) {
    // Compares against ResourceType.toString, the form the wizard stores. Any other value,
    // including an unset preference, selects DRL.
    if (ResourceType.DTABLE.toString().equals(ruleResourceType)) {
      selectedRuleResourceType = DECISION_TABLE;
    } else {
      selectedRuleResourceType = DRL;
    }
  }
}
