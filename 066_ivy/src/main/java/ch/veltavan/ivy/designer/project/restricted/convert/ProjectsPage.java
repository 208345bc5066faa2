/*
 * Wizard page that lists the model's projects in a checkbox table and keeps the model's
 * selected-project list in step with the checks. The table reads each row's checked state from
 * model.selectedProjects(). Each single check or uncheck, as well as Select All and Deselect All,
 * writes a new list back to the model. The page is complete only while the model reports selected
 * projects, and this is rechecked after every change and whenever the page is shown.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.ivy.designer.ui.wizard.ProjectLabelProvider;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.layout.GridDataBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class ProjectsPage extends WizardPage
{
  private final IvyProjectConvertWizard.Model model;
  private CheckboxTableViewer projectsTable;

  ProjectsPage(IvyProjectConvertWizard.Model model)
  {
    super("projects");
    this.model = model;
    setTitle("Choose Projects");
    setDescription("Select the projects to convert.");
  }

  @Override
  public void createControl(Composite parent)
  {
    // Starts incomplete; selectionChanged sets the real state once the page is shown or the
    // selection changes.
    setPageComplete(false);
    Composite control = new Composite(parent, SWT.NONE);
    // Two unequal columns: the project table on the left, the button column on the right.
    GridLayout layout = new GridLayout(2, false);
    control.setLayout(layout);
    createProjectsPanel(control);
    createButtonPanel(control);
    setControl(control);
  }

  private void createProjectsPanel(Composite control)
  {
    projectsTable = CheckboxTableViewer.newCheckList(control, SWT.NONE);
    projectsTable.getTable().setLayoutData(new GridDataBuilder().grapSpace().fill().toGridData());
    projectsTable.setContentProvider(new ContentProvider());
    projectsTable.setLabelProvider(new ProjectLabelProvider());
    // Checks come from the model, so a selection already held by the model shows up as checked
    // rows.
    projectsTable.setCheckStateProvider(new CheckStateProvider());
    projectsTable.addCheckStateListener(new CheckStateListener());
    // The input must be a List, because ContentProvider casts it to one.
    projectsTable.setInput(model.projects());
  }

  private void createButtonPanel(Composite control)
  {
    Composite buttonPanel = new Composite(control, SWT.NONE);
    buttonPanel.setLayoutData(new GridDataBuilder().verticalAlignBeginning().toGridData());
    RowLayout layout = new RowLayout(SWT.VERTICAL);
    // fill gives both buttons in the vertical row the same width.
    layout.fill = true;
    buttonPanel.setLayout(layout);

    Button selectAllBtn = new Button(buttonPanel, SWT.PUSH);
    selectAllBtn.setText("Select All");
    selectAllBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::selectAll));

    Button deselectAllBtn = new Button(buttonPanel, SWT.PUSH);
    deselectAllBtn.setText("Deselect All");
    deselectAllBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::deselectAll));
  }

  private void selectAll(SelectionEvent event)
  {
    projectsTable.setAllChecked(true);
    // The table checks and the model are updated separately, and both must change or the table and
    // the model would disagree.
    model.selectedProjects(model.projects());
    selectionChanged();
  }

  private void deselectAll(SelectionEvent event)
  {
    projectsTable.setAllChecked(false);
    // An empty immutable list clears the selection, which makes the page incomplete.
    model.selectedProjects(List.of());
    selectionChanged();
  }

  private void selectionChanged()
  {
    setPageComplete(model.hasSelectedProjects());
  }

  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    // Recomputes completion from the model's current selection each time the page is shown or
    // hidden.
    selectionChanged();
  }

  private final class CheckStateProvider implements ICheckStateProvider
  {
    @Override
    public boolean isChecked(Object element)
    {
      // Uses the list's contains, so a row is checked when an equal project is in the model's
      // selection.
      return model.selectedProjects().contains(element);
    }

    @Override
    public boolean isGrayed(Object element)
    {
      return false;
    }
  }

  private final class CheckStateListener implements ICheckStateListener
  {
    @Override
    public void checkStateChanged(CheckStateChangedEvent event)
    {
      // Edits a copy and hands it back through the setter, so the list the model returned is not
      // modified in place.
      ArrayList<IIvyProject> selectedProjects = new ArrayList<>(model.selectedProjects());
      if (event.getChecked())
      {
        // Checking appends the project at the end, so the model's order follows click order;
        // unchecking removes the first equal entry.
        selectedProjects.add((IIvyProject) event.getElement());
      }
      else
      {
        selectedProjects.remove(event.getElement());
      }
      model.selectedProjects(selectedProjects);
      selectionChanged();
    }
  }

  private static final class ContentProvider implements IStructuredContentProvider
  {
    @Override
    public Object[] getElements(Object inputElement)
    {
      // The cast relies on the input being the List from model.projects(); any other input type
      // fails with a ClassCastException.
      @SuppressWarnings("unchecked")
      List<Object> list = (List<Object>) inputElement;
      return list.toArray(new Object[list.size()]);
    }
  }
}
