/*
 * Drives the new-rule-file wizard. One NewIvyRuleInformation is filled in by the wizard's single
 * page and read by the NewIvyRuleCreator that the base wizard asks for. The page's preselected
 * rule type is read from the plug-in preference store when the pages are added. After a successful
 * finish, the chosen type is written back, so the next wizard preselects the last used type.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard;

import ch.veltavan.ivy.designer.rule.ui.RuleEngineUIActivator;
import ch.veltavan.ivy.designer.rule.ui.wizard.creator.NewIvyRuleCreator;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizard;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.IResourceCreator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;

public class NewIvyRuleFileWizard extends AbstractIvyResourceWizard {

  private static final String RULE_RESOURCE_TYPE_KEY = "RuleResourceType";

  private final IPreferenceStore preferenceStore = RuleEngineUIActivator.getDefault()
          .getPreferenceStore();
  private final NewIvyRuleInformation creationInformation;

  public NewIvyRuleFileWizard() {
    // With no default project, the page's project combo starts with no preselection.
    this(null);
  }

  public NewIvyRuleFileWizard(IIvyProject defaultProject) {
    setNeedsProgressMonitor(true);
    setWindowTitle("New Rule File");
    creationInformation = new NewIvyRuleInformation();
    creationInformation.setProject(defaultProject);
  }

  @Override
  protected String getCreationJobName() {
    return "Create Rule File";
  }

  @Override
  protected String[] getIdOfEditorsToOpen() {
    // Uses whatever editor the workbench registry names as the default for a file called test.txt,
    // which is plain text.
    IEditorDescriptor editor = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("test.txt");
    String[] editors = {editor.getId()};
    return editors;
  }

  @Override
  public void addPages() {
    NewIvyRuleFileWizardPage page = new NewIvyRuleFileWizardPage(getSelection(), creationInformation);
    // An unset key gives the preference store's default string, which the page treats as DRL
    // because only the DTABLE name selects a decision table.
    page.setSelectedRuleResourceType(this.preferenceStore.getString(RULE_RESOURCE_TYPE_KEY));
    addPage(page);
  }

  @Override
  protected IResourceCreator getResourceCreator() {
    return new NewIvyRuleCreator(creationInformation);
  }

  @Override
  public boolean performFinish() {
    boolean finish = super.performFinish();
    if(finish) {
      // The type is saved only when creation succeeded, so a cancelled or failed finish leaves the
      // stored default unchanged.
      storeRuleType();
    }
    return finish;
  }
  
  public String getCreatedNamespace() {
    return creationInformation.getNamespace();
  }

  /**
   * Stores the type's toString value as the preference value. This is the string that
   * setSelectedRuleResourceType compares against.
   */
  private void storeRuleType() {
    String oldDefault = preferenceStore.getString(RULE_RESOURCE_TYPE_KEY);
    // The type comes from the page's last collectInputs call, which sets it from the radio buttons
    // to DRL or DTABLE.
    String newDefaultValue = creationInformation.getType().toString();

    // For example, if DRL is stored and DRL is chosen, nothing is written.
    if (! newDefaultValue.equals(oldDefault)) {
      preferenceStore.setValue(RULE_RESOURCE_TYPE_KEY, newDefaultValue);
    }
  }
}
