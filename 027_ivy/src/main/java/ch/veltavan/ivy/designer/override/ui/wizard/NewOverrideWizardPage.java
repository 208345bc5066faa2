/*
 * Wizard page for defining a component override: the user picks a project, an override type
 * (process or HTML dialog), an original component from a required project, and a replacement
 * namespace and name. Button, text and project-combo events all come to the page itself as
 * listener; they update the text fields and the data class preview, then call verify(). verify()
 * sets the page messages and completion state and stores fOriginalId and fReplacementId, which
 * getOverrideSpecification() turns into a ComponentOverride. createControl must run before any
 * handler, since each handler uses fGui.
 */
package ch.veltavan.ivy.designer.override.ui.wizard;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.IvyWizardHelper;
import ch.veltavan.ivy.designer.ui.wizard.ProjectLabelProvider;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch.ProcessSearchDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.UserDialogSelectionDialog;
import ch.veltavan.ivy.override.restricted.ComponentOverride;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;

import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of the new override wizard
 */
@SuppressWarnings("restriction")
public class NewOverrideWizardPage extends AbstractIvyResourceWizardPage
        implements SelectionListener, ModifyListener, ISelectionChangedListener {

  private static final Logger LOGGER = Logger.getClassLogger(NewOverrideWizardPage.class);

  public static final String PAGE_NAME = "NewOverrideWizardPage";
  /**
   * Icons set on both component-selection buttons to show the current override type.
   */
  private static final Image ICON_PROCESS = (Image) IconFactory.get().getIvyProcess16();
  private static final Image ICON_USER_DIALOG = (Image) IconFactory.get().getIvyUserDialog16();

  /**
   * Created in createControl; null before that.
   */
  private NewOverrideWizardPageComposite fGui;

  /**
   * Current override type; a real change of type clears all text fields.
   */
  private OverrideType fType;
  /**
   * Copied from the component id text by each verify that gets past the project check; empty until
   * a component is chosen.
   */
  private String fOriginalId;
  /**
   * Set by verify from namespace and name once both pass their empty checks, before the format
   * check, so it holds the last combination built even if a later check failed.
   */
  private String fReplacementId;
  private IIvyProject fSelectedIvyProject;

  /**
   * Create wizard page.
   *
   * @param selection selected resource
   * @param type the override type to be initially selected on the first wizard page.
   */
  public NewOverrideWizardPage(ISelection selection, OverrideType type) {
    super(PAGE_NAME, "Override", "Create a new component override definition.", "override48.png", selection);
    // A null type falls back to PROCESS.
    fType = type == null ? OverrideType.PROCESS : type;
  }

  @Override
  public void createControl(Composite parent) {
    parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

    fGui = new NewOverrideWizardPageComposite(parent, SWT.NONE);
    fGui.getSelectComponentButton().addSelectionListener(this);
    fGui.getProcessTypeButton().addSelectionListener(this);
    fGui.getHdTypeFromButton().addSelectionListener(this);
    fGui.getTargetComponentButton().addSelectionListener(this);
    fGui.getReplacementNamespaceText().addModifyListener(this);
    fGui.getReplacementNameText().addModifyListener(this);
    fGui.getProjectComboViewer().addSelectionChangedListener(this);
    setControl(fGui);

    // Resolved before the combo is filled so it can be handed to the fill helper.
    fSelectedIvyProject = getSelectedIvyProject();

    ComboViewer projectViewer = fGui.getProjectComboViewer();
    projectViewer.setLabelProvider(new ProjectLabelProvider());
    IvyWizardHelper.fillProjectSelectionCombo(projectViewer, fSelectedIvyProject);

    // Reset to empty so getOverrideSpecification never sees null, even if verify stops at the
    // project check.
    fOriginalId = "";
    fReplacementId = "";

    // Selects the radio button matching the initial type; any other type leaves both buttons
    // unselected and the icons unchanged.
    switch (fType) {
    case HTML_DIALOG:
      fGui.getHdTypeFromButton().setSelection(true);
      changeButtonsIconTo(ICON_USER_DIALOG);
      break;
    case PROCESS:
      fGui.getProcessTypeButton().setSelection(true);
      changeButtonsIconTo(ICON_PROCESS);
      break;
    default: // IGNORE
    }

    // Clearing and verifying up front shows the initial hint and disables the replacement fields
    // until an original is chosen.
    clearTextFields();
    verify();

    parent.addHelpListener(e -> DesignerHelp.overrides());
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
    // Default selection is handled exactly like a normal selection.
    widgetSelected(e);
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Choosing the original proposes a replacement in the same namespace with "Override" appended,
    // e.g. process "a/b/Calc" gives namespace "a/b" and name "CalcOverride".
    if (e.widget == fGui.getSelectComponentButton()) {
      String componentId = selectComponent(false);
      if (StringUtils.isBlank(componentId)) {
        return;
      }
      fGui.getComponentIdText().setText(componentId);
      fGui.getReplacementNamespaceText().setText(getNamespace(componentId, fType));
      fGui.getReplacementNameText().setText(getName(componentId, fType) + "Override");

    } else if (e.widget == fGui.getTargetComponentButton()) {
      String componentId = selectComponent(true);
      if (StringUtils.isBlank(componentId)) {
        return;
      }
      fGui.getReplacementNamespaceText().setText(getNamespace(componentId, fType));
      fGui.getReplacementNameText().setText(getName(componentId, fType));

    } else if (e.widget == fGui.getHdTypeFromButton()) {
      // Fields are cleared only on a real type change, so clicking the already selected radio
      // keeps the user's input.
      if (fType != OverrideType.HTML_DIALOG) {
        fType = OverrideType.HTML_DIALOG;
        changeButtonsIconTo(ICON_USER_DIALOG);
        clearTextFields();
      }
    } else if (e.widget == fGui.getProcessTypeButton()) {
      if (fType != OverrideType.PROCESS) {
        fType = OverrideType.PROCESS;
        changeButtonsIconTo(ICON_PROCESS);
        clearTextFields();
      }
    }

    // The setText calls above also fire modifyText, so preview and verify can run several times
    // for one event.
    updateDataclassPreview();
    verify();
  }

  /**
   * Returns null on cancel or for a type other than the two handled.
   */
  private String selectComponent(boolean forCurrentProjectOnly) {
    String componentId = null;
    switch (fType) {
    case HTML_DIALOG:
      componentId = selectDialog(forCurrentProjectOnly);
      break;
    case PROCESS:
      componentId = selectProcess(forCurrentProjectOnly);
      break;
    default: // IGNORE
    }
    return componentId;
  }

  private String selectProcess(boolean forCurrentProjectOnly) {
    ProcessSearchDialog.ProcessSearchFilter filter = new ProcessSearchDialog.ProcessSearchFilter();
    // Only callable sub processes are offered, and the user cannot change that kind.
    filter.processKinds = EnumSet.of(ProcessKind.CALLABLE_SUB);
    filter.allowProcessKindChanges = false;
    filter.showEmptyEntry = false;
    // true lists the selected project's processes, including overriding sub processes; false lists
    // only processes of required projects.
    filter.showRequiredProjectElements = !forCurrentProjectOnly;
    filter.showSelectedProjectElements = forCurrentProjectOnly;
    filter.showOverridingSubProcesses = forCurrentProjectOnly;

    SelectionResult<IProcess> result = ProcessSearchDialog.create(fGui.getShell(), fSelectedIvyProject)
            .filter(filter).open();
    // The process path serves as the component id; null means nothing was chosen.
    if (!result.isCancel() && result.getSelection() != null) {
      return result.getSelection().getPath();
    }
    return null;
  }

  private String selectDialog(boolean forCurrentProjectOnly) {
    UserDialogSelectionDialog.UserDialogContentFilter filter = new UserDialogSelectionDialog.UserDialogContentFilter();
    // Same project split as for processes; both the listed and the changeable view technologies
    // are set to the JSF-based ones.
    filter.showDialogsOfCurrentProject = forCurrentProjectOnly;
    filter.showDialogsFromRequiredProjects = !forCurrentProjectOnly;
    filter.changableViewTechnologyFilters = IvyConstants.ViewTechnology.JSFBASED;
    filter.viewTechnologyIdentifiers = IvyConstants.ViewTechnology.JSFBASED;

    SelectionResult<IUserDialog> selectionResult = UserDialogSelectionDialog
            .create(fGui.getShell(), fSelectedIvyProject)
            .filter(filter)
            .open();

    if (selectionResult.isCancel()) {
      return null;
    }
    return selectionResult.getSelection().getId();
  }

  @Override
  public void modifyText(ModifyEvent e) {
    updateDataclassPreview();
    verify();
  }

  /**
   * The preview shows "n/a" while the name is empty, or while an HTML dialog has no namespace;
   * otherwise processes use ProcessOverrideCreate and dialogs append "Data", e.g. "a.b" and "Form"
   * give "a.b.FormData".
   */
  private void updateDataclassPreview() {
    String namespace = fGui.getReplacementNamespaceText().getText().trim();
    String name = fGui.getReplacementNameText().getText().trim();

    // A process may have an empty namespace, so only the name is required for it.
    if ((fType == OverrideType.HTML_DIALOG && StringUtils.isEmpty(namespace)) || StringUtils.isEmpty(name)) {
      fGui.getDataclassPreviewText().setText("n/a");
      return;
    }

    String componentId = getComponentId(namespace, name, fType);
    String fqn;
    if (fType == OverrideType.PROCESS) {
      fqn = ProcessOverrideCreate.calculateOverrideDataClassId(componentId, fSelectedIvyProject);
    } else {
      fqn = namespace + "." + name + "Data";
    }
    fGui.getDataclassPreviewText().setText(fqn);
  }

  /**
   * Joins with '/' for processes and '.' otherwise; an empty namespace yields the bare name, e.g.
   * ("a/b", "X", PROCESS) gives "a/b/X".
   */
  private String getComponentId(String namespace, String name, OverrideType type) {
    char c = type == OverrideType.PROCESS ? '/' : '.';
    return StringUtils.isEmpty(namespace) ? name : namespace + c + name;
  }

  /**
   * Text before the last separator, or "" if there is none: "a.b.Form" gives "a.b", "Form" gives
   * "".
   */
  private String getNamespace(String id, OverrideType type) {
    char c = type == OverrideType.PROCESS ? '/' : '.';
    int cut = id.lastIndexOf(c);
    return cut < 0 ? "" : id.substring(0, cut);
  }

  private String getName(String id, OverrideType type) {
    char c = type == OverrideType.PROCESS ? '/' : '.';
    // lastIndexOf returns -1 when there is no separator, so cut + 1 keeps the whole id.
    int cut = id.lastIndexOf(c);
    return id.substring(cut + 1);
  }

  /**
   * Resets all messages and marks the page incomplete, then runs the checks in order and stops at
   * the first failure; only the final step marks the page complete.
   */
  private void verify() {
    setErrorMessage(null);
    setMessage(null, IMessageProvider.INFORMATION);
    fGui.clearMessage();
    setPageComplete(false);

    if (fSelectedIvyProject == null) {
      setErrorMessage("Please select a project.");
      return;
    }

    // Read without trimming, and namespace and name below are also untrimmed, unlike the preview
    // which trims.
    fOriginalId = fGui.getComponentIdText().getText();
    if (StringUtils.isEmpty(fOriginalId)) {
      fGui.setInfoMessage("Select the component to override.");
      // The replacement fields stay disabled until an original is chosen; they are enabled only
      // once the original passes the replacement, duplicate and same-project checks.
      fGui.getReplacementNamespaceText().setEnabled(false);
      fGui.getReplacementNameText().setEnabled(false);
      return;
    }

    if (isReplacementId(fOriginalId)) {
      setErrorMessage("Overriding of a replacement component is not allowed.");
      fGui.setErrorMessage("Select another component.");
      return;
    }

    if (overrideExistsAlready(fType, fOriginalId)) {
      setErrorMessage("The selected component (i.e. original) is already overridden in this project.");
      fGui.setErrorMessage("Delete the existing override or select another component.");
      return;
    }

    if (componentExistsLocally(fType, fOriginalId)) {
      setErrorMessage("Overriding components from the same project is not allowed.");
      fGui.setErrorMessage("Select another component.");
      return;
    }

    fGui.getReplacementNamespaceText().setEnabled(true);
    fGui.getReplacementNameText().setEnabled(true);

    // A process original must have a non-empty data type.
    if (fType == OverrideType.PROCESS && !originalProcessHasOwnDataclassSet(fOriginalId)) {
      setErrorMessage("Original sub process does not explicitly define an own type.");
      fGui.setErrorMessage("Set the type of the selected sub process.");
      return;
    }

    String namespace = fGui.getReplacementNamespaceText().getText();
    // Only HTML dialogs require a namespace; a process replacement may sit at the top level.
    if (fType == OverrideType.HTML_DIALOG && StringUtils.isEmpty(namespace)) {
      setErrorMessage("Replacement namespace required.");
      fGui.setErrorMessage("Define a namespace for the replacement component.");
      return;
    }

    String name = fGui.getReplacementNameText().getText();
    if (StringUtils.isEmpty(name)) {
      setErrorMessage("Replacement name required.");
      fGui.setErrorMessage("Define the name of the replacement component.");
      return;
    }

    // The combined id, not the separate parts, is checked for format.
    fReplacementId = getComponentId(namespace, name, fType);
    FormatCheckMessage idCheckResult = checkComponentIdFormat(fReplacementId, fType);
    if (idCheckResult.isError()) {
      setErrorMessage(idCheckResult.toString());
      fGui.setErrorMessage("Enter a valid namespace or name.");
      return;
    }

    if (fOriginalId.equals(fReplacementId)) {
      setErrorMessage(
              "The replacement must have a different identifier (i.e. namespace/name combination) than the original.");
      fGui.setErrorMessage("Enter a different namespace or name.");
      return;
    }

    // An existing replacement is only a warning; the page still completes.
    if (componentExistsLocally(fType, fReplacementId)) {
      setMessage(
              "Replacement component exists already. Only an override definition will be added, no files will be created.",
              IMessageProvider.WARNING);
    }

    // Clears only the composite's message, so the page-level warning set above stays visible.
    fGui.clearMessage();
    setPageComplete(true);
  }

  /**
   * Dialog ids are checked against the user dialog namespace format, process ids against the
   * process path format; any other type throws.
   */
  private FormatCheckMessage checkComponentIdFormat(String replacementId, OverrideType type) {
    FormatCheckMessage validationMessage;
    switch (type) {
    case HTML_DIALOG:
      validationMessage = CommonFormats.USERDIALOG_NAMESPACE.getValidationMessage(replacementId);
      break;
    case PROCESS:
      validationMessage = CommonFormats.PROCESS_PATH.getValidationMessage(replacementId);
      break;
    default:
      throw new IllegalArgumentException("Unknown override type: " + type);
    }
    return validationMessage;
  }

  /**
   * Returns false, and logs, when the process is not found or the lookup fails.
   */
  private boolean originalProcessHasOwnDataclassSet(String originalId) {
    try {
      IProcess process = IProjectProcessManager.of(fSelectedIvyProject.project()).findProcessByPath(originalId);

      if (process == null) {
        LOGGER.error("Original process with path ''{0}'' must exist!", originalId);
        return false;
      }

      return !StringUtils.isEmpty(process.getType());

    }
    catch (ResourceDataModelException ex) {
      LOGGER.error("Could not look up original process: {0}", originalId + " (" + ex + ")");
      return false;
    }
  }

  /**
   * A dialog counts as local when the manager returns a project dialog owned by the selected
   * project; a process when it is found and belongs to that project. Lookup failures are rethrown
   * unchecked.
   */
  boolean componentExistsLocally(OverrideType type, String componentId) {
    try {
      boolean z;
      switch (type) {
      case HTML_DIALOG:
        IProjectUserDialogManager projectUdManager = IProjectUserDialogManager
                .of(fSelectedIvyProject.project());
        IUserDialog ud = projectUdManager.getUserDialog(componentId);
        z = ud instanceof IProjectUserDialog
                && ud.project().equals(fSelectedIvyProject.project());
        break;
      case PROCESS:
        IProjectProcessManager projectProcessManager = IProjectProcessManager
                .of(fSelectedIvyProject.project());
        IProcess proc = projectProcessManager.getProcessByPath(componentId);
        z = proc != null && proc.project().equals(fSelectedIvyProject.project());
        break;
      default:
        throw new IllegalArgumentException("Unknown override type: " + type);
      }
      return z;
    }
    catch (ResourceDataModelException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Asks the selected project's override definitions whether this id is already overridden for the
   * given type.
   */
  private boolean overrideExistsAlready(OverrideType type, String componentId) {
    try {
      IProjectOverrideManager projectOverrideManager = IOverrideManager.instance()
              .getProjectOverrideManager(fSelectedIvyProject.getProject());
      return projectOverrideManager.getOverrideDefinitions().isOverridden(componentId, type);
    }
    catch (ResourceDataModelException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Scans every override of the selected project, of any type, and returns true on the first one
   * whose replacement id equals the given id.
   */
  private boolean isReplacementId(String componentId) {
    try {
      IProjectOverrideManager projectOverrideManager = IOverrideManager.instance()
              .getProjectOverrideManager(fSelectedIvyProject.getProject());
      for (ComponentOverride override : projectOverrideManager.findAllOverrides()) {
        if (componentId.equals(override.replacementIdentifier())) {
          return true;
        }
      }
    }
    catch (ResourceDataModelException ex) {
      throw new RuntimeException(ex);
    }
    return false;
  }

  /**
   * Each setText fires modifyText, which refreshes the preview and reruns verify.
   */
  private void clearTextFields() {
    fGui.getComponentIdText().setText("");
    fGui.getReplacementNameText().setText("");
    fGui.getReplacementNamespaceText().setText("");
  }

  private void changeButtonsIconTo(Image image) {
    fGui.getSelectComponentButton().setImage(image);
    fGui.getTargetComponentButton().setImage(image);
  }

  /**
   * Wraps the checked PersistencyException so the page methods can call this without handling it.
   */
  @Override
  public IIvyProject getSelectedIvyProject() {
    try {
      return super.getSelectedIvyProject();
    }
    catch (PersistencyException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Gets the back end dto of the override specification
   *
   * @return the component override dto
   */
  public ComponentOverride getOverrideSpecification() {
    // Uses the state stored by the last verify, so it is meaningful only when the page is
    // complete.
    return new ComponentOverride(fSelectedIvyProject.project(), fOriginalId, fReplacementId, fType);
  }

  /**
   * Decides whether an editor for the replacement component should be opened when the override
   * definition creation is completed.
   *
   * @return decides whether an editor should be opened after the override definition is added
   */
  public boolean doOpenEditor() {
    // Reads the open-editor checkbox.
    return fGui.getOpenEditorBox().getSelection();
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    // A project change clears the fields, since the earlier choices were made for the old project;
    // an empty selection yields null, which verify reports as "Please select a project."
    if (event.getSource() == fGui.getProjectComboViewer()) {
      fSelectedIvyProject = (IIvyProject) ((IStructuredSelection) event.getSelection()).getFirstElement();
      clearTextFields();
    }
    verify();
  }
}
