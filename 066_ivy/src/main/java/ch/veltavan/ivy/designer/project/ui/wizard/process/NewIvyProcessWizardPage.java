/*
 * Collects the target project, process group (namespace), name and kind for a new process, and
 * writes them into a NewProcessState shared with the caller. createControl builds the composite
 * and registers this page as the listener on every widget. It then fills the project and group
 * combos from the state and the wizard's selection, and calls verify. Each later widget event
 * updates the state and reruns verify, which sets the page messages and decides whether the page
 * is complete. When the state marks a new project, the project row is hidden, an empty name is
 * accepted and the duplicate-name check is skipped.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.process;

import static org.apache.commons.lang3.StringUtils.isEmpty;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.GroupLabelProvider;
import ch.veltavan.ivy.designer.ui.wizard.IvyWizardHelper;
import ch.veltavan.ivy.designer.ui.wizard.ProjectLabelProvider;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class NewIvyProcessWizardPage extends AbstractIvyResourceWizardPage
        implements SelectionListener, ModifyListener, ISelectionChangedListener {
  public static final String PAGE_NAME = "NewIvyProcessWizardPage"; //$NON-NLS-1$
  private final Image ICON_PROCESS_GROUP = (Image) IconFactory.get().getNewIvyProcessGroup16();
  /**
   * Shared with the caller: this page writes project, processName, processKind and parentPath into
   * it, and reads isNewProject, callingProcess and processKindSelectable from it.
   */
  private final NewProcessState creationData;
  private NewIvyProcessWizardPageComposite gui;
  /**
   * Links each process kind to its radio button, in both directions. It selects the initial radio
   * and turns a radio event back into a kind; it is filled in createControl.
   */
  private final Map<ProcessKind, Button> processKindRadios = new HashMap<>();

  public NewIvyProcessWizardPage(ISelection selection, NewProcessState newProcessDefData) {
    super(PAGE_NAME,
            "Process", "Create either a new Business, Callable Sub or Web Service Process.", "wizard_new_process.png",
            selection);
    this.creationData = newProcessDefData;
  }

  @Override
  public void createControl(Composite parent) {
    parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

    gui = new NewIvyProcessWizardPageComposite(parent, SWT.NONE);
    gui.getStandardTypeButton().addSelectionListener(this);
    gui.getCallableTypeButton().addSelectionListener(this);
    gui.getProcessWsTypeButton().addSelectionListener(this);
    gui.getNewProcessGroupButton().addSelectionListener(this);
    gui.getProcessNameText().addModifyListener(this);
    gui.getProjectComboViewer().addSelectionChangedListener(this);
    gui.getProcessGroupComboViewer().addSelectionChangedListener(this);

    setControl(gui);
    // The project must be resolved before either combo is filled, because the project preselection
    // and the group list both depend on it.
    creationData.project = getSelectedIvyProject();

    var projectViewer = gui.getProjectComboViewer();
    projectViewer.setLabelProvider(new ProjectLabelProvider());
    // A new project has no workspace project to pick, so a placeholder string is the only entry
    // and the whole row is hidden.
    if (creationData.isNewProject()) {
      String newProject = "<new>";
      projectViewer.add(newProject);
      projectViewer.setSelection(new StructuredSelection(newProject));
      gui.showProjectRow(false);
    } else {
      IvyWizardHelper.fillProjectSelectionCombo(projectViewer, creationData.project);
    }

    var groupViewer = gui.getProcessGroupComboViewer();
    groupViewer.setLabelProvider(new GroupLabelProvider());
    // Passing the wizard's selection lets a selected group folder, or a file inside one, preselect
    // that group.
    updateProcessGroups(creationData.project, getSelection());

    gui.getProcessNameText().forceFocus();
    gui.getNewProcessGroupButton().setImage(ICON_PROCESS_GROUP);
    gui.getNewProcessGroupButton().setEnabled(!creationData.isNewProject());
    processKindRadios.put(ProcessKind.NORMAL, gui.getStandardTypeButton());
    processKindRadios.put(ProcessKind.CALLABLE_SUB, gui.getCallableTypeButton());
    processKindRadios.put(ProcessKind.WEB_SERVICE, gui.getProcessWsTypeButton());
    // The state's kind decides which radio starts checked; processKindSelectable can disable all
    // three so that choice stays fixed.
    processKindRadios.get(creationData.processKind).setSelection(true);

    for (Button kindRadio : processKindRadios.values()) {
      kindRadio.setEnabled(creationData.processKindSelectable);
    }

    if (!creationData.isNewProject()) {
      parent.addHelpListener(e -> DesignerHelp.newProcessWizard());
    }

    // Runs once so the page starts with correct messages and completion before any user input.
    verify();
  }

  /**
   * Revalidates from scratch each time: it clears messages and marks the page incomplete, then
   * returns at the first failing check. Only one problem shows at a time, and
   * setPageComplete(true) is reached only when every check passes. For an existing project the
   * checks run in this order: project chosen, project visible from the calling process, name
   * present, name format, and no process of that name in the chosen group.
   */
  private void verify() {
    setErrorMessage(null);
    setMessage(null, IMessageProvider.WARNING);
    setPageComplete(false);

    creationData.processName = gui.getProcessNameText().getText();
    // With a new project, an empty name completes the page at once.
    if (isEmpty(creationData.processName) && creationData.isNewProject()) {
      setPageComplete(true);
      return;
    }

    if (!creationData.isNewProject()) {
      if (creationData.project == null) {
        setErrorMessage("Please select a project.");
        return;
      }

      if (!isProjectVisibleFromCallingProcess()) {
        setMessage("Selected project '"
                + creationData.project.getName() + "' is not required by project '"
                + IvyProjectNavigationUtil.getIvyProject(creationData.callingProcess).getName()
                + "' of calling process '" + creationData.callingProcess.getPath() + "'",
                IMessageProvider.ERROR);
        return;
      }
    }

    if (isEmpty(creationData.processName)) {
      setErrorMessage("Please define a name for the new process.");
      gui.getProcessNameText().forceFocus();
      return;
    }

    FormatCheckMessage formatCheck = CommonFormats.PROCESS_NAME.getValidationMessage(creationData.processName);
    if (formatCheck.isError()) {
      setErrorMessage("Process name: " + formatCheck.toString());
      return;
    }

    if (!creationData.isNewProject()) {
      // The parent path is only derived for an existing project, so it keeps its earlier value
      // when a new project is created.
      creationData.parentPath = getProcessParentPath();
      if (localProcessExists(creationData.parentPath, creationData.processName)) {
        setErrorMessage("A process with given name exists already in the selected process group.");
        return;
      }
    }
    setPageComplete(true);
  }

  /**
   * Without a calling process there is nothing to restrict, so any project passes.
   */
  private boolean isProjectVisibleFromCallingProcess() {
    if (creationData.callingProcess == null) {
      return true;
    }
    return IvyProjectUtil.isTargetProjectVisibleFromCaller(creationData.callingProcess, creationData.project);
  }

  /**
   * Drops the first segment of the project-relative path. For example, a folder at
   * processes/orders/billing yields "orders/billing", and no selection yields "".
   */
  private String getProcessParentPath() {
    var selection = gui.getProcessGroupComboViewer().getSelection();
    var folder = (IFolder) ((IStructuredSelection) selection).getFirstElement();
    return folder != null ? folder.getProjectRelativePath().removeFirstSegments(1).toString() : "";
  }

  /**
   * Builds "parent/name", or only the name when the parent is empty. For example, "orders" and
   * "Invoice" give "orders/Invoice". A data model failure is rethrown unchecked.
   */
  private boolean localProcessExists(String parentPath, String name) {
    try {
      var processPath = isEmpty(parentPath) ? name : parentPath + "/" + name;
      var projectProcessManager = IProjectProcessManager.of(creationData.project.project());
      if (projectProcessManager.getProcessByPath(processPath) != null) {
        return true;
      }
    } catch (ResourceDataModelException ex) {
      throw new RuntimeException(ex);
    }
    return false;
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
    widgetSelected(e);
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    // SWT sends a selection event to the radio losing its check as well as to the one gaining it.
    // Ignoring the first keeps processKind from being set to the kind just deselected.
    if (isRadioButtonDeSelectionEvent(e)) {
      return;
    }

    if (e.widget == gui.getNewProcessGroupButton()) {
      openNewProcessGroupWizard();
    } else if (processKindRadios.containsValue(e.widget)) {
      for (var radioEntry : processKindRadios.entrySet()) {
        if (radioEntry.getValue().equals(e.widget)) {
          creationData.processKind = radioEntry.getKey();
        }
      }
    }
    // Every event, including the new-group wizard returning, ends in a full revalidation.
    verify();
  }

  private boolean isRadioButtonDeSelectionEvent(SelectionEvent e) {
    // Only a radio-styled Button whose selection is now false counts as a deselection.
    if (((e.widget.getStyle() & SWT.RADIO) > 0) && (e.widget instanceof Button) && (!((Button) e.widget).getSelection())) {
      return true;
    }
    return false;
  }

  private void openNewProcessGroupWizard() {
    Shell parent = gui.getShell();
    ISelection created = EclipseUiUtil.EclipseWizardUtil.openWizard(parent,
            "ch.veltavan.ivy.designer.process.ui.wizard.NewIvyProcessGroupWizard"); //$NON-NLS-1$
    // The group combo is refilled only when the wizard returns a non-empty selection whose first
    // resource is a folder. That selection is passed on so the new group can be preselected.
    if (!created.isEmpty()) {
      IResource createdProcessGroup = EclipseSelectionUtil.getFirstResource(created);
      if (createdProcessGroup instanceof IFolder) {
        updateProcessGroups(creationData.project, created);
      }
    }
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    // Events from the group combo skip this block and only trigger verify.
    if (event.getSource() == gui.getProjectComboViewer()) {
      var select = EclipseSelectionUtil.getFirstElement(event.getStructuredSelection());
      if (select instanceof IIvyProject) {
        var newTargetProject = (IIvyProject) select;

        // Groups are reloaded for the new project without a preselection. The state's project is
        // replaced only after updateDataClass has seen both the old and the new project.
        updateProcessGroups(newTargetProject, null);
        updateDataClass(creationData.project, newTargetProject);
        creationData.project = newTargetProject;
      }
    }
    verify();
  }

  @Override
  public void modifyText(ModifyEvent e) {
    verify();
  }

  /**
   * Lists the project's group resources, or none when no project is set, and refills the group
   * combo. The selection's first element, adapted to a resource, is preselected only if it is a
   * folder whose project-relative path starts with "processes". A file is first replaced by its
   * parent, so a file in processes/orders selects processes/orders.
   */
  private void updateProcessGroups(IIvyProject project, ISelection selection) {
    List<IResource> groups;
    if (project != null) {
      groups = ProcessGroupUtil.getProcessGroupResources(project.getProject());
    } else {
      groups = Collections.emptyList();
    }

    IResource selectedGroup = null;
    if ((selection != null) && (!selection.isEmpty())) {
      Object element = ((IStructuredSelection) selection).getFirstElement();
      if (element instanceof IAdaptable) {
        IResource res = ((IAdaptable) element).getAdapter(IResource.class);
        if (res instanceof IFile) {
          res = res.getParent();
        }

        if ((res instanceof IFolder)
                && ("processes".equals(res.getProjectRelativePath().segment(0)))) {
          selectedGroup = res;
        }
      }
    }

    IvyWizardHelper.fillParentGroupSelectionCombo(gui.getProcessGroupComboViewer(), selectedGroup, groups);
  }

  private void updateDataClass(IIvyProject lastTargetProject, IIvyProject newTargetProject) {
    if (lastTargetProject == newTargetProject) {
      return;
    }
  }

  @Override
  public IIvyProject getSelectedIvyProject() {
    try {
      return super.getSelectedIvyProject();
    } catch (PersistencyException ex) {
      throw new RuntimeException(ex);
    }
  }
}
