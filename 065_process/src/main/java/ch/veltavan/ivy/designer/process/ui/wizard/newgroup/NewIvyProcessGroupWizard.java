/*
 * Collects a project, a parent process group and a name on a single page, then creates the folder
 * on finish. init records the resource selected in the workbench, and the page uses it to
 * preselect the project and, when it is a process group, the parent group. Every change in the
 * page's fields runs validate, which enables Finish only when all checks pass. performFinish
 * creates the folder together with any missing parent folders, stores it, and publishes it through
 * the embedded selection provider that backs this wizard's ISelectionProvider methods.
 */
package ch.veltavan.ivy.designer.process.ui.wizard.newgroup;

import ch.veltavan.ivy.designer.process.ui.editor.IvyDefaultSelectionProvider;
import ch.veltavan.ivy.designer.project.ui.wizard.process.ProcessGroupUtil;
import ch.veltavan.ivy.designer.ui.wizard.GroupLabelProvider;
import ch.veltavan.ivy.designer.ui.wizard.IvyWizardHelper;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a process group: a folder below the "processes" folder of a project. The folder is
 * created when the wizard finishes, so {@link #getCreatedProcessGroup()} answers it as soon as the
 * dialog is closed; as selection provider the wizard then offers the new folder.
 */
public class NewIvyProcessGroupWizard extends Wizard implements INewWizard, ISelectionProvider
{
  /**
   * Backs the ISelectionProvider methods of the wizard; performFinish sets the new folder here, so
   * registered listeners hear of it at once.
   */
  private final IvyDefaultSelectionProvider selector = new IvyDefaultSelectionProvider();
  /**
   * Set only by init; it may stay null, and it may be any resource, not only a process group.
   */
  private IResource initialGroup;
  private NewProcessGroupPage page;
  /**
   * Stays null until performFinish succeeds.
   */
  private IFolder createdProcessGroup;

  public NewIvyProcessGroupWizard()
  {
    setWindowTitle("New Process Group");
  }

  /**
   * The selected process group (or any resource of a project) preselects the parent group; the
   * selection and the workbench may be null.
   */
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    // Only the first element counts; for an element that is neither a resource nor adaptable, no
    // group is preselected.
    if (selection != null && !selection.isEmpty())
    {
      Object element = selection.getFirstElement();
      if (element instanceof IResource resource)
      {
        initialGroup = resource;
      }
      else if (element instanceof IAdaptable adaptable)
      {
        // getAdapter may return null, which leaves the wizard without a preselection.
        initialGroup = adaptable.getAdapter(IResource.class);
      }
    }
  }

  @Override
  public void addPages()
  {
    page = new NewProcessGroupPage();
    addPage(page);
  }

  @Override
  public boolean performFinish()
  {
    IContainer parent = page.getParentGroup();
    // The page can only be finished after validate has accepted the parent and the trimmed name,
    // so neither is null or empty here.
    IFolder folder = parent.getFolder(new org.eclipse.core.runtime.Path(page.getGroupName()));
    try
    {
      createWithParents(folder);
    }
    catch (CoreException ex)
    {
      SwtCommonDialogs.openErrorDialog(getShell(), "Could not create the process group " + folder.getFullPath(), ex);
      // Returning false keeps the dialog open, so the user can change the name and try again.
      return false;
    }
    createdProcessGroup = folder;
    // Runs only after the folder exists, so listeners never receive a folder that failed to be
    // created.
    selector.setSelection(new StructuredSelection(folder));
    return true;
  }

  private static void createWithParents(IFolder folder) throws CoreException
  {
    // An existing folder ends the recursion; for a fully existing path nothing is created.
    if (folder.exists())
    {
      return;
    }
    // Walks up until it reaches a parent that exists or is not a folder (the project). For
    // processes/a/b with only processes present, it creates a and then b.
    if (folder.getParent() instanceof IFolder parentFolder)
    {
      createWithParents(parentFolder);
    }
    // The first argument (force) is false and the second (local) is true; no progress monitor is
    // used.
    folder.create(false, true, null);
  }

  /**
   * The folder created by the last finish; null if the wizard was cancelled.
   */
  public IFolder getCreatedProcessGroup()
  {
    return createdProcessGroup;
  }

  @Override
  public ISelection getSelection()
  {
    return selector.getSelection();
  }

  @Override
  public void setSelection(ISelection selection)
  {
    selector.setSelection(selection);
  }

  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener)
  {
    selector.addSelectionChangedListener(listener);
  }

  @Override
  public void removeSelectionChangedListener(ISelectionChangedListener listener)
  {
    selector.removeSelectionChangedListener(listener);
  }

  private class NewProcessGroupPage extends WizardPage
  {
    private ComboViewer projectCombo;
    private ComboViewer parentGroupCombo;
    private Text nameText;

    NewProcessGroupPage()
    {
      super("newProcessGroup");
      setTitle("New Process Group");
      setDescription("Creates a new group for processes.");
      // Finish stays disabled until validate has run once without error; no error message is shown
      // at the start.
      setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent)
    {
      Composite container = new Composite(parent, SWT.NONE);
      container.setLayout(new GridLayout(2, false));

      IvyWizardHelper.createLabel(container, "&Project:");
      projectCombo = IvyWizardHelper.createProjectSelectionCombo(container, SWT.BORDER | SWT.SINGLE,
              new GridData(SWT.FILL, SWT.CENTER, true, false));
      // With no initial resource, no project is passed for preselection.
      IIvyProject initialProject = initialGroup == null ? null : IvyProjectNavigationUtil.getIvyProject(initialGroup);
      IvyWizardHelper.fillProjectSelectionCombo(projectCombo, initialProject);
      projectCombo.addSelectionChangedListener(event -> {
        // Groups belong to a project, so a new project refills the list with no group preselected.
        fillGroups(null);
        validate();
      });

      IvyWizardHelper.createLabel(container, "Parent &Group:");
      parentGroupCombo = new ComboViewer(container, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
      parentGroupCombo.setLabelProvider(new GroupLabelProvider());
      parentGroupCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      // The initial resource preselects the parent group only when it is itself a process group;
      // otherwise only the project is preselected.
      fillGroups(initialGroup != null && ProcessGroupUtil.isProcessGroupResource(initialGroup) ? initialGroup : null);
      parentGroupCombo.addSelectionChangedListener(event -> validate());

      IvyWizardHelper.createLabel(container, "&Name:");
      nameText = IvyWizardHelper.createTextField(container, SWT.BORDER | SWT.SINGLE,
              new GridData(SWT.FILL, SWT.CENTER, true, false), null);
      nameText.addModifyListener(event -> validate());
      // Focus is put on the name, since project and parent group are often preselected by init.
      nameText.setFocus();

      setControl(container);
    }

    private void fillGroups(IResource selectedGroup)
    {
      IIvyProject project = IvyWizardHelper.getProjectFromCombo(projectCombo);
      IvyWizardHelper.fillParentGroupSelectionCombo(parentGroupCombo, selectedGroup,
              ProcessGroupUtil.getProcessGroupResources(project == null ? null : project.getProject()));
    }

    IContainer getParentGroup()
    {
      // The cast assumes the combo holds containers; a null selection passes through as null,
      // which validate reports.
      return (IContainer) IvyWizardHelper.getParentGroupFromCombo(parentGroupCombo);
    }

    String getGroupName()
    {
      // Surrounding blanks are ignored, so "  orders " checks for and creates the folder "orders".
      return nameText.getText().trim();
    }

    private void validate()
    {
      String error = null;
      // The checks run in order and the first failing one sets the message, so the user sees one
      // problem at a time.
      if (IvyWizardHelper.getProjectFromCombo(projectCombo) == null)
      {
        error = "Select a project.";
      }
      else if (getParentGroup() == null)
      {
        error = "Select a parent group.";
      }
      else if (getGroupName().isEmpty())
      {
        error = "Enter the name of the new process group.";
      }
      else
      {
        // The workspace rules for folder names decide here, and their message is shown as it is.
        IStatus status = ResourcesPlugin.getWorkspace().validateName(getGroupName(), IResource.FOLDER);
        if (!status.isOK())
        {
          error = status.getMessage();
        }
        else if (getParentGroup().getFolder(new org.eclipse.core.runtime.Path(getGroupName())).exists())
        {
          // Only an existing folder at the same place is refused; the same name under another
          // parent group is allowed.
          error = "A process group with this name exists already.";
        }
      }
      setErrorMessage(error);
      // A null error clears the message and enables Finish; any message disables it.
      setPageComplete(error == null);
    }
  }
}
