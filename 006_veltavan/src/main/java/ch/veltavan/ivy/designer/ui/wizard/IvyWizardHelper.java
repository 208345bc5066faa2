package ch.veltavan.ivy.designer.ui.wizard;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Static helpers that build and read the project and group combos used by wizard pages.
 */
public class IvyWizardHelper
{
  private final static Logger LOGGER = Logger.getClassLogger(IvyWizardHelper.class);

  /**
   * Creates a project selection combo box
   * 
   * @param page
   *          the page whose selected project is preselected
   * @param parent
   *          the parent to put the combo in
   * @param style
   *          the style of the viewer
   * @param layoutData
   *          the layout data
   * @return the combo viewer
   */
  public static ComboViewer createProjectSelectionCombo(AbstractIvyResourceWizardPage page, Composite parent, int style,
          Object layoutData)
  {
    ComboViewer comboViewer = createProjectSelectionCombo(parent, style, layoutData);
    var projects = fillProjects(comboViewer);

    // Preselects the page's selected project if there is one, otherwise the first listed project.
    // Nothing is selected when no mutable project exists. The page's project may be immutable and
    // therefore missing from the list.
    Optional.ofNullable(page.getSelectedIvyProject())
            .or(() -> projects.size() > 0 ? Optional.of(projects.get(0)) : Optional.empty())
            .map(StructuredSelection::new)
            .ifPresent(comboViewer::setSelection);
    return comboViewer;
  }

  public static ComboViewer createProjectSelectionCombo(Composite parent, int style, Object layoutData)
  {
    // READ_ONLY is always added, so the user can only pick listed entries and cannot type free
    // text.
    var comboViewer = new ComboViewer(parent, style | SWT.READ_ONLY);
    comboViewer.setLabelProvider(new ProjectLabelProvider());

    if (layoutData != null)
    {
      comboViewer.getCombo().setLayoutData(layoutData);
    }
    return comboViewer;
  }

  public static List<IIvyProject> fillProjects(ComboViewer comboViewer)
  {
    // The projects are copied into a new list, so removing immutable ones does not alter the list
    // returned by the manager.
    var projects = new ArrayList<IIvyProject>(IIvyProjectManager.instance().getIvyProjects());
    removeImmutableProjects(projects);
    comboViewer.add(projects.toArray());
    return projects;
  }

  private static void clearComboViewer(ComboViewer comboViewer)
  {
    // Removes the first element until getElementAt(0) returns null, which means the combo is
    // empty.
    Object element = comboViewer.getElementAt(0);
    while (element != null)
    {
      comboViewer.remove(element);
      element = comboViewer.getElementAt(0);
    }
  }

  /**
   * Returns the selected project from the given combo viewer
   * 
   * @param parentProjectCombo
   *          the project combo viewer
   * @return the selected project, null if nothing is selected
   */
  public static IIvyProject getProjectFromCombo(ComboViewer parentProjectCombo)
  {
    ISelection selection = parentProjectCombo.getSelection();
    if (selection instanceof IStructuredSelection)
    {
      IStructuredSelection structuredSelection = (IStructuredSelection) selection;
      Object element = structuredSelection.getFirstElement();
      if (element instanceof IIvyProject)
      {
        return (IIvyProject) element;
      }
    }
    return null;
  }

  /**
   * Fills a parent group selection combo box
   * 
   * @param comboViewer
   *          the viewer to fill
   * @param selectedGroup
   *          the initial group selection
   * @param groups
   *          the list of groups
   */
  public static void fillParentGroupSelectionCombo(ComboViewer comboViewer, IResource selectedGroup,
          List<IResource> groups)
  {
    // Clearing first makes a refill replace the entries instead of appending to them.
    clearComboViewer(comboViewer);
    Object[] elements = groups.toArray(new IResource[groups.size()]);
    comboViewer.add(elements);

    // set combo selection
    if (selectedGroup != null)
    {
      ISelection selection = new StructuredSelection(selectedGroup);
      comboViewer.setSelection(selection);
    }
    else
    {
      // Without a given group, the first group is selected. An empty list leaves nothing selected.
      if (groups.size() > 0)
      {
        ISelection selection = new StructuredSelection(groups.get(0));
        comboViewer.setSelection(selection);
      }
    }
  }

  /**
   * Fills a project selection combo box
   * 
   * @param comboViewer
   *          the viewer to fill
   * @param selectedProject
   *          the initial project selection
   * @return the selected project
   */
  public static IIvyProject fillProjectSelectionCombo(ComboViewer comboViewer, IIvyProject selectedProject)
  {
    // Clearing first makes a refill replace the entries instead of appending to them.
    clearComboViewer(comboViewer);
    // collect data
    List<IIvyProject> ivyProjects;
    try
    {
      ivyProjects = IIvyProjectManager.instance().getIvyProjects();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Could not access ivy projects of workspace", ex);
      ivyProjects = new ArrayList<>();
      if (selectedProject != null)
      {
        ivyProjects.add(selectedProject);
      }
    }
    removeImmutableProjects(ivyProjects);
    comboViewer.add(ivyProjects.toArray());

    // set combo selection
    if (selectedProject != null)
    {
      ISelection selection = new StructuredSelection(selectedProject);
      comboViewer.setSelection(selection);
    }
    else
    {
      // The returned project is the one actually selected. It is null only when none was given and
      // no project is listed.
      if (ivyProjects.size() > 0)
      {
        selectedProject = ivyProjects.get(0);
        ISelection selection = new StructuredSelection(selectedProject);
        comboViewer.setSelection(selection);
      }
    }
    return selectedProject;
  }

  /**
   * Creates a label with the given text
   * 
   * @param parent
   *          the parent to add the label to
   * @param text
   *          the label text
   */
  public static void createLabel(Composite parent, String text)
  {
    Label label = new Label(parent, SWT.NONE);
    label.setText(text);
  }

  /**
   * Creates a "smart" button (i.e. a button with an image)
   * 
   * @param parent
   *          the parent to add the button to
   * @param image
   *          the image for the button
   * @return the button
   */
  public static Button createSmartButton(Composite parent, Image image)
  {
    Button button = new Button(parent, SWT.NONE);
    button.setImage(image);
    return button;
  }

  /**
   * Creates a text field
   * 
   * @param parent
   *          the parent to add the text field to
   * @param style
   *          the style of the text field
   * @param layoutData
   *          the layout data, may be <code>null</code>
   * @param defaultText
   *          the initial text, may be <code>null</code>
   * @return the text field
   */
  public static Text createTextField(Composite parent, int style, Object layoutData, String defaultText)
  {
    Text text = new Text(parent, style);
    if (layoutData != null)
    {
      text.setLayoutData(layoutData);
    }
    if (defaultText != null)
    {
      text.setText(defaultText);
    }
    return text;
  }

  /**
   * Return the selected parent group from the combo.
   * 
   * @param parentGroupCombo
   *          the parent group combo viewer
   * @return the selected parent group or <code>null</code> if no selection was made
   */
  public static IResource getParentGroupFromCombo(ComboViewer parentGroupCombo)
  {
    ISelection selection = parentGroupCombo.getSelection();
    if (selection instanceof IStructuredSelection)
    {
      IStructuredSelection structuredSelection = (IStructuredSelection) selection;
      Object element = structuredSelection.getFirstElement();
      if (element instanceof IResource)
      {
        return (IResource) element;
      }
    }
    return null;
  }

  /**
   * Removal goes through the iterator so the loop does not fail with
   * ConcurrentModificationException. The list must support removal.
   */
  private static void removeImmutableProjects(List<IIvyProject> projects)
  {
    Iterator<IIvyProject> iterator = projects.iterator();
    while (iterator.hasNext())
    {
      IIvyProject project = iterator.next();
      if (project.isImmutable())
      {
        iterator.remove();
      }
    }
  }
}
