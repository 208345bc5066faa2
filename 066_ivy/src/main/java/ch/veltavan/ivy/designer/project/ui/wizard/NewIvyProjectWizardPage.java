/*
 * Main page of the new-project wizard. It builds the name, group id, project id and default
 * namespace fields plus an Eclipse project location area, and keeps the shared wizard state in
 * step with them. Each user edit passes through ModificationHandler: the value recommender updates
 * derived defaults, uiToState copies every field into the state, and the state is validated. The
 * location area's error reporter feeds its messages into the same validation. stateToUi writes the
 * state back into the fields while the handler is suppressed.
 */
package ch.veltavan.ivy.designer.project.ui.wizard;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.swt.editors.SelectTextOnFocus;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.dialogs.ProjectContentsLocationArea;

public class NewIvyProjectWizardPage extends WizardPage
{
  public static final String PAGE_ID = "ivy.wizard.newproject.main";
  
  private final NewIvyProjectWizardState state;
  private NewIvyProjectPanel panel;
  /**
   * One instance serves all four text fields; its flag also lets stateToUi suppress it.
   */
  private final ModificationHandler modificationListener = new ModificationHandler();
  private ValueRecommender valueRecommender;
  private ProjectContentsLocationArea chooser;
  
  public NewIvyProjectWizardPage(NewIvyProjectWizardState state)
  {
    super(PAGE_ID);
    setTitle(Advisor.instance().getProductName() + " Project");
    setDescription("Create a new " + Advisor.instance().getProductName() + " Project.");
    this.state = state;
  }
  
  @Override
  public void createControl(Composite parent)
  {
    parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
    
    panel = new NewIvyProjectPanel(parent);
    valueRecommender = new ValueRecommender(panel, state);
    
    panel.name.addModifyListener(modificationListener);
    panel.groupId.addModifyListener(modificationListener);
    SelectTextOnFocus.installFor(panel.groupId);
    
    panel.id.addModifyListener(modificationListener);
    SelectTextOnFocus.installFor(panel.id);

    panel.defaultNamespace.addModifyListener(modificationListener);
    SelectTextOnFocus.installFor(panel.defaultNamespace);

    // The location area is seeded with the project chosen from the current selection, or with
    // none. Its initial URI is stored at once, so the state has a location before any edit.
    chooser = createLocationChooser(panel.locationChooser, getSelectedProject());
    state.location = chooser.getProjectLocationURI();
    layoutLocationArea(panel.locationChooser);
    setControl(panel);
    // Starts incomplete, so nothing can proceed before the input has been validated.
    setPageComplete(false);
    parent.addHelpListener(e -> DesignerHelp.newProjectWizard());
  }
  
  /**
   * Derives the seed project from the first selected resource; only a selected project counts, not
   * a file inside one. If a workspace project lives in the parent directory of the selected
   * project, that wrapping project is returned. Otherwise the selection is returned only when it
   * lacks the Ivy project nature. An Ivy project, or a failing nature check, yields null.
   */
  private static IProject getSelectedProject()
  {
    ISelection selection = EclipseUiUtil.getActiveWorkbenchWindow().getSelectionService().getSelection();
    IResource resource = EclipseSelectionUtil.getFirstResource(selection);
    if (resource == null)
    {
      return null;
    }
    IProject project = resource.getProject();
    if (resource != project)
    {
      return null;
    }
    var location = project.getLocation();
    if (location != null)
    {
      var realLocationParent = location.removeLastSegments(1);
      var wrapperModule = Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects())
              .filter(p -> realLocationParent.equals(p.getLocation()))
              .findAny();
      if (wrapperModule.isPresent() && (resource instanceof IProject))
      {
        return wrapperModule.get(); // project located in the parent directory of the selected one
      }
    }
    
    try 
    {
      if (!project.hasNature("ch.veltavan.ivy.project.IvyProjectNature"))
      {
        return project;
      }
    }
    catch (CoreException ex)
    {
      // ignore
    }
    return null;
  }
  
  private ProjectContentsLocationArea createLocationChooser(Composite parent, IProject project)
  {
    if (project == null)
    {
      return new ProjectContentsLocationArea(getErrorReporter(), parent);
    }
    return new ProjectContentsLocationArea(getErrorReporter(), parent,project);
  }

  /**
   * Reaches into the location area's widgets by position. The parent's first child is its wrapper,
   * whose layout margin is zeroed. The wrapper's second child is the location label, which is
   * hidden and excluded from layout so it takes no space. A different child order would break
   * these casts and indices.
   */
  private static void layoutLocationArea(Composite parent)
  {
    Composite internalWrapper = (Composite)parent.getChildren()[0];
    GridLayout layout = (GridLayout)internalWrapper.getLayout();
    layout.marginWidth = 0;
    
    Control internalLocLabel = internalWrapper.getChildren()[1];
    GridData gridData = new GridData();
    gridData.exclude = true;
    internalLocLabel.setLayoutData(gridData);
    internalLocLabel.setVisible(false);
  }

  /**
   * Each report first refreshes the stored URI. An info-only message is shown as information. An
   * error replaces the error message and makes the page incomplete, except the "location is self"
   * message, which counts as no error. Validation runs only when the resulting message is null, so
   * an info message with text skips it.
   */
  private ProjectContentsLocationArea.IErrorMessageReporter getErrorReporter()
  {
    return (message, infoOnly) -> 
    {
      state.location = chooser.getProjectLocationURI();
      if (infoOnly)
      {
        setMessage(message, IMessageProvider.INFORMATION);
      }
      else
      {
        if (Objects.equals(IDEWorkbenchMessages.ProjectLocationSelectionDialog_locationIsSelf, message))
        {
          message = null;
        }
        setErrorMessage(message);
        if (message != null)
        {
          setPageComplete(false);
        }
      }
      
      boolean valid = (message == null);
      if (valid)
      {
        validate();
      }
    };
  }
  
  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if (visible)
    {
      setMessage(null);
      panel.name.forceFocus();
    }
  }
  
  private class ModificationHandler extends SelectionAdapter implements ModifyListener
  {
    private boolean systemEvent = false;
    
    @Override
    public void modifyText(ModifyEvent event)
    {
      // Set while this handler or stateToUi runs, so the setText calls they make do not re-enter
      // the recommender and loop.
      if (systemEvent)
      {
        return;
      }
      systemEvent = true;
      try 
      {
        valueRecommender.updateDefaults(event.widget);
        handleInputChanged();
      }
      finally
      {
        // Reset in finally so that an exception does not leave every later edit ignored.
        systemEvent = false;
      }
    }
  }
  
  private void handleInputChanged()
  {
    setMessage(null);
    setPageComplete(false);
    uiToState();
    validate();
  }

  private void validate()
  {
    var result = state.validate();
    result.displayOnWizardPage(this);
    // Checked after the result is displayed, so any error keeps the page incomplete.
    if (getErrorMessage() != null)
    {
      setPageComplete(false);
    }
  }

  private void uiToState()
  {
    state.projectName = panel.name.getText();
    state.groupId = panel.groupId.getText();
    state.projectId = panel.id.getText();
    state.defaultNamespace = panel.defaultNamespace.getText();
    // Passing the name may change the location area's default path, so the URI is read afterwards.
    chooser.updateProjectName(state.projectName);
    state.location = chooser.getProjectLocationURI();
  }
  
  public void stateToUi()
  {
    try
    {
      // Without suppression, the first setText would copy the half-written fields back into the
      // state and trigger recommendations.
      modificationListener.systemEvent = true;
      panel.name.setText(state.projectName);
      panel.groupId.setText(state.groupId);
      panel.id.setText(state.projectId);
      panel.defaultNamespace.setText(state.defaultNamespace);
    }
    finally
    {
      modificationListener.systemEvent = false;
      // Validates once, after all fields are written, even when a setText throws.
      validate();
    }
  }
  
}
