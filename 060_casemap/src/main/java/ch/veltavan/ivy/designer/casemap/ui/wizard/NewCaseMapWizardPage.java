/*
 * Shows the single wizard page for a new case map, with rows for the project, the namespace and
 * the name. The namespace is chosen from the project's process group folders, and the button
 * beside it can create a new group. Each change to the project, group or name calls verify, which
 * builds the creation parameters from the widgets and shows the validator's result on the page.
 * The wizard reads the chosen project and filename back through the package-private getters.
 */
package ch.veltavan.ivy.designer.casemap.ui.wizard;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.designer.process.ui.wizard.newgroup.NewIvyProcessGroupWizard;
import ch.veltavan.ivy.designer.project.ui.wizard.process.ProcessGroupUtil;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizard;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.GroupLabelProvider;
import ch.veltavan.ivy.designer.ui.wizard.IvyWizardHelper;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.layout.GridDataBuilder;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class NewCaseMapWizardPage extends AbstractIvyResourceWizardPage
{
  // widgets
  private ComboViewer targetProjectCombo;
  /**
   * Free-text simple name of the case map; its value is read directly by getSimpleName.
   */
  private Text simpleNameText;
  /**
   * Read-only combo for namespaces; it is driven through processGroupComboViewer, whose elements
   * are process group folders.
   */
  private Combo processGroupCombo;
  private ComboViewer processGroupComboViewer;
  private Button newProcessGroupButton;

  /**
   * Fills in this page's fixed name, title, product-specific description and image for the general
   * constructor.
   */
  public NewCaseMapWizardPage(ISelection _selection)
  {
    super("wizardPage case map", "Case Map",
            "Create a new " + Advisor.instance().getProductName() + " case map to manage your processes.",
            "wizard_new_map.png", _selection);
  }

  public NewCaseMapWizardPage(String pageName, String title, String description, String imageName, ISelection _selection)
  {
    super(pageName, title, description, imageName, _selection);
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite container = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    container.setLayout(layout);
    // Three columns hold the label, the input and the new-group button; the project and name
    // inputs span two columns to fill the row without a button.
    layout.numColumns = 3;
    layout.verticalSpacing = 9;

    try
    {
      // Sections are added row by row in this order; updateProcessGroups needs both the project
      // combo and the group viewer to exist already.
      createProjectSection(container);
      createProcessGroupSection(container);
      createSimpleNameSection(container);

      updateProcessGroups(getTargetProject(), getSelection());
    }
    catch (Exception ex)
    {
      // Any failure while building the controls is shown in a bug dialog, and the container is
      // still installed as the page control.
      SwtCommonDialogs.openBugDialog(parent, ex);
    }
    setControl(container);
    // The page starts incomplete so that Finish is unavailable before any input has been checked.
    setPageComplete(false);
    parent.addHelpListener(e -> DesignerHelp.newCaseMapWizard());
  }

  private void createProcessGroupSection(Composite container)
  {
    IvyWizardHelper.createLabel(container, "&Namespace:");

    processGroupCombo = new Combo(container, SWT.READ_ONLY);
    GridData gd = GridDataBuilder.create().forInputField().toGridData();
    processGroupCombo.setLayoutData(gd);
    processGroupComboViewer = new ComboViewer(processGroupCombo);
    // Each change of the group selection revalidates the whole page.
    processGroupComboViewer.addSelectionChangedListener(event -> {
      verify();
    });
    processGroupComboViewer.setLabelProvider(new GroupLabelProvider());

    newProcessGroupButton = new Button(container, SWT.NONE);
    newProcessGroupButton.setToolTipText("Create a new process group.");
    newProcessGroupButton.setImage(IconFactory.get().getNewIvyProcessGroup16());
    // Only a normal selection of the button opens the wizard; default selection does nothing.
    newProcessGroupButton.addSelectionListener(new SelectionListener()
    {

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        openNewProcessGroupWizard();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
  }


  private void createProjectSection(Composite container)
  {
    IvyWizardHelper.createLabel(container, "&Project Name:");

    // Spans two columns because this row has no button.
    GridData gd = GridDataBuilder.create().forInputFieldSpan(2).toGridData();
    targetProjectCombo = IvyWizardHelper.createProjectSelectionCombo(this, container, SWT.BORDER | SWT.SINGLE, gd);
    targetProjectCombo.addSelectionChangedListener(event -> verify());
  }

  protected void createSimpleNameSection(Composite container)
  {
    IvyWizardHelper.createLabel(container, "&Name:");

    GridData gd = GridDataBuilder.create().forInputFieldSpan(2).toGridData();
    // Takes focus at creation so the user can type the name at once.
    simpleNameText = IvyWizardHelper.createTextField(container, SWT.BORDER | SWT.SINGLE, gd, null);
    simpleNameText.setFocus();
    simpleNameText.addModifyListener(event -> verify());
  }

  private void openNewProcessGroupWizard()
  {
    Shell parent = getShell();
    // The currently selected group is handed to the nested wizard as its starting selection.
    IStructuredSelection selection = (IStructuredSelection) processGroupComboViewer.getSelection();
    NewIvyProcessGroupWizard newProcessGroupWizard = new NewIvyProcessGroupWizard();
    IWorkbench workbench = ((AbstractIvyResourceWizard) getWizard()).getWorkbench();
    newProcessGroupWizard.init(workbench, selection);

    WizardDialog dialog = new WizardDialog(parent, newProcessGroupWizard);
    dialog.create();
    // The dialog blocks until closed, so the created group can be read right after it returns.
    dialog.open();

    // Null when no group was created, for example on cancel; in that case the combo is left
    // unchanged.
    IFolder createdProcessGroup = newProcessGroupWizard.getCreatedProcessGroup();
    if (createdProcessGroup != null)
    {
      StructuredSelection selection1 = new StructuredSelection(createdProcessGroup);
      updateProcessGroups(getTargetProject(), selection1);
    }
  }

  /**
   * Refills the namespace combo with the project's process groups, or with none when no project is
   * chosen. It preselects the folder derived from the first selected element: a file maps to its
   * parent folder, and the folder is used only if its project-relative path starts with
   * "processes". For example, a file under processes/sales preselects processes/sales.
   */
  private void updateProcessGroups(IIvyProject project, ISelection selection)
  {
    List<IResource> groups;
    if (project != null)
    {
      groups = ProcessGroupUtil.getProcessGroupResources(project.getProject());
    }
    else
    {
      groups = Collections.emptyList();
    }

    IResource initialSelection = null;
    if (selection != null && !selection.isEmpty())
    {
      Object element = ((IStructuredSelection) selection).getFirstElement();
      if (element instanceof IAdaptable)
      {
        IResource resource = ((IAdaptable) element).getAdapter(IResource.class);
        if (resource instanceof IFile)
        {
          resource = ((IFile) resource).getParent();
        }
        if (resource instanceof IFolder)
        {
          // Folders outside "processes" are not namespaces, so no group is preselected for them.
          if ("processes".equals(((IFolder) resource).getProjectRelativePath().segment(0)))
          {
            initialSelection = resource;
          }
        }
      }
    }
    IvyWizardHelper.fillParentGroupSelectionCombo(processGroupComboViewer, initialSelection, groups);
  }

  /**
   * Clears earlier error and warning messages and marks the page incomplete, then validates the
   * current input. A missing project is passed on as null so that the validator reports it.
   */
  private void verify()
  {
    setPageComplete(false);
    setMessage(null, IMessageProvider.ERROR);
    setMessage(null, IMessageProvider.WARNING);

    IIvyProject targetProject = getTargetProject();
    NewCaseMapValidator.CreationParameters createParameters =
            new NewCaseMapValidator.CreationParameters(targetProject != null ? targetProject.getProject() : null, getNamespace(), getSimpleName());
    WizardPageValidator.ValidationResult result = new WizardPageValidator.ValidationResult();
    new NewCaseMapValidator().validate(result, createParameters);
    result.displayOnWizardPage(this);
  }

  private String getSimpleName()
  {
    return simpleNameText.getText();
  }

  private String getNamespace()
  {
    ISelection selection = processGroupComboViewer.getSelection();

    // The cast requires that the combo holds folders; with no selection the first element is null
    // and the namespace is "". The first segment "processes" is dropped, so processes/sales/orders
    // gives "sales/orders".
    IFolder folder = (IFolder) ((IStructuredSelection) selection).getFirstElement();
    return folder != null ? folder.getProjectRelativePath().removeFirstSegments(1).toString() : "";
  }

  /**
   * Also read by the wizard when it creates the resource creator.
   */
  IIvyProject getTargetProject()
  {
    return IvyWizardHelper.getProjectFromCombo(targetProjectCombo);
  }

  /**
   * Built fresh from the current widget values on each call.
   */
  CaseMapFilename getCaseMapFilename()
  {
    return new CaseMapFilename(getNamespace(), getSimpleName());
  }

}
