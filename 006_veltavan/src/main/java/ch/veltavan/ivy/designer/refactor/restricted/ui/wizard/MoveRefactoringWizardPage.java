/*
 * Destination page of the move wizard. It lists every open workspace project that IIvyProject.of
 * accepts, except the source project, and forwards the user's choice to
 * IMoveSupport.setDestination. The returned status decides both completeness and the message
 * shown. The page starts incomplete. When exactly one candidate exists it is preselected, which
 * fires the selection listener and validates it at once. getNextPage jumps over the following page
 * when the support finds no broken references.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

public class MoveRefactoringWizardPage extends UserInputWizardPage
{
  public static final String PAGE_ID = "refactor.wizard.page.move.input";
  private final IMoveSupport fMoveSupport;

  public MoveRefactoringWizardPage(IMoveSupport moveSupport)
  {
    super(PAGE_ID);
    fMoveSupport = moveSupport;
    setTitle(fMoveSupport.getWizardPageTitle(PAGE_ID));
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite control = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout(1, false);
    control.setLayout(layout);

    Label projectLabel = new Label(control, SWT.NONE);
    projectLabel.setText("Destination &Project:");
    Table projectTable = new Table(control, SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);

    GridData tableGd = new GridData(GridData.FILL_BOTH);
    projectTable.setLayoutData(tableGd);

    TableViewer projectTableViewer = new TableViewer(projectTable);

    projectTableViewer.setContentProvider(new ArrayContentProvider());

    projectTableViewer.setLabelProvider(new LabelProvider()
    {
      @Override
      public String getText(Object element)
      {
        // The input is an IProject array, so every element reaching the label provider is a
        // project.
        return ((IProject) element).getName();
      }

      @Override
      public Image getImage(Object element)
      {
        return (Image) IconFactory.get().getIvyProject16();
      }
    });

    projectTableViewer.addSelectionChangedListener(event ->
    {
      // Only the first selected element counts. An empty selection yields null, which fails the
      // instanceof test, so the support keeps the previous destination and completeness stays
      // unchanged.
      if (event.getSelection() instanceof IStructuredSelection)
      {
        Object selection = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (selection instanceof IProject)
        {
          handleInputChanged((IProject) selection);
        }
      }
    });

    IProject[] projects = getDestinationProjects();
    projectTableViewer.setInput(projects);

    setMessage("Choose a destination project");
    setPageComplete(false);
    projectTable.setFocus();
    // With one candidate, preselecting it runs handleInputChanged, so the page can become complete
    // without a click. With zero candidates the table stays empty and the page remains incomplete.
    if (projects.length == 1)
    {
      projectTableViewer.setSelection(new StructuredSelection(projects[0]));
    }

    setControl(control);
    parent.addHelpListener(e -> DesignerHelp.refactoringWizards());
  }

  private IProject[] getDestinationProjects()
  {
    ArrayList<IProject> projects = new ArrayList<>();
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
    {
      // getSourceProject may return null. In that case equals is false, so this test excludes no
      // project.
      if (project.isOpen() && !project.equals(fMoveSupport.getSourceProject()) && IIvyProject.of(project) != null)
      {
          projects.add(project);
      }
    }
    return projects.toArray(new IProject[projects.size()]);
  }

  private void handleInputChanged(IProject project)
  {
    RefactoringStatus status = new RefactoringStatus();
    status.merge(fMoveSupport.setDestination(project));

    // hasError is true for ERROR and FATAL, so warnings and infos still let the user continue.
    setPageComplete(isPageComplete(status));

    int severity = status.getSeverity();
    String message = status.getMessageMatchingSeverity(severity);
    // As on the delete page, FATAL (4) is clamped to IMessageProvider.ERROR (3), and OK shows the
    // support's OK message.
    if (severity >= RefactoringStatus.INFO)
    {
      setMessage(message, Math.min(severity, IMessageProvider.ERROR));
    }
    else
    {
      setMessage(fMoveSupport.getWizardPageOkMessage(PAGE_ID), IMessageProvider.NONE);
    }
  }

  private boolean isPageComplete(RefactoringStatus status)
  {
    return !status.hasError();
  }

  @Override
  public IWizardPage getNextPage()
  {
    // The search runs again on every call. When it finds nothing, the page after next is returned,
    // which skips the summary page added directly after this one.
    if (fMoveSupport.searchBrokenReferences().size() == 0) // skip broken reference pages
    {
      return super.getNextPage().getNextPage();
    }
    else
    {
      return super.getNextPage();
    }
  }
}
