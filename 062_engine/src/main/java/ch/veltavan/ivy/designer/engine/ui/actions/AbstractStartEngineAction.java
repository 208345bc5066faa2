/*
 * Toolbar pulldown action that starts process engines for the whole workspace or for one Ivy
 * project, and remembers which. Pressing the button repeats the last start. It finds that start by
 * the project name kept in a static field, which all instances and the public static startEngine
 * share; a null name means all projects. The drop-down is emptied and rebuilt each time it is
 * shown, so its entries reflect the workspace projects, the running engines and the last choice at
 * that moment. Menu entries start engines through the same static path, which updates the
 * remembered name.
 */
package ch.veltavan.ivy.designer.engine.ui.actions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.designer.engine.ui.jobs.EngineStartOptions;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.swt.icons.IconDescriptorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

public abstract class AbstractStartEngineAction implements IWorkbenchWindowPulldownDelegate
{
  /**
   * Name of the project last started through startEngine, or null after an all-projects start or
   * before any start. It is static, so all subclasses and callers of the static startEngine share
   * it.
   */
  private static String lastStartedProjectName;
  private final boolean refreshEnginePerspective;

  protected AbstractStartEngineAction(boolean refreshEnginePerspective)
  {
    this.refreshEnginePerspective = refreshEnginePerspective;
  }

  @Override
  public void run(IAction action)
  {
    IIvyProject ivyProject = null;
    // With no remembered name, the engines of all projects are started. A remembered project is
    // looked up in the workspace by name. If IIvyProject.of yields null for it, ivyProject stays
    // null and this also falls back to starting all projects.
    if (lastStartedProjectName != null)
    {
      IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(lastStartedProjectName);
      if (project != null)
      {
        ivyProject = IIvyProject.of(project);
      }
    }
    startEngine(ivyProject);
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection)
  {
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public void init(IWorkbenchWindow window)
  {
  }

  @Override
  public Menu getMenu(Control parent)
  {
    final Menu pulldownMenu = new Menu(parent);
    // The menu is disposed together with the toolbar control it belongs to.
    parent.addDisposeListener(e -> pulldownMenu.dispose());
    return initMenu(pulldownMenu);
  }

  private Menu initMenu(final Menu pulldownMenu)
  {
    pulldownMenu.addMenuListener(new MenuAdapter()
    {
      @Override
      public void menuShown(MenuEvent e)
      {
        // Old items are disposed before refilling; without this, each opening would append another
        // full set of entries.
        disposeMenuItems((Menu) e.widget);
        fillMenu(pulldownMenu);
      }
    });
    return pulldownMenu;
  }

  private void disposeMenuItems(final Menu menu)
  {
    for (MenuItem item : menu.getItems())
    {
      item.dispose();
    }
  }

  private void fillMenu(final Menu pulldownMenu)
  {
    // Accelerator 0 gives this entry the label '&0 All Projects'; projects then count from 1.
    addToMenu(pulldownMenu, new StartAllProjectAction(), 0);
    new Separator().fill(pulldownMenu, -1);
    int accelerator = 1;
    // Entries follow the workspace's project order. The first nine get mnemonics '&1' to '&9';
    // from the tenth on, addToMenu adds no prefix.
    for (IIvyProject ivyProject : getIvyProjects())
    {
      StartProjectAction startProjectAction = new StartProjectAction(ivyProject);
      addToMenu(pulldownMenu, startProjectAction, accelerator);
      accelerator++;
    }
  }

  private List<IIvyProject> getIvyProjects()
  {
    List<IIvyProject> projects = new ArrayList<IIvyProject>();
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
    {
      IIvyProject ivyProject = IIvyProject.of(project);
      if (ivyProject != null)
      {
        projects.add(ivyProject);
      }
    }
    return projects;
  }

  private void addToMenu(Menu localMenu, IAction action, int accelerator)
  {
    StringBuilder label = new StringBuilder();
    // Only single digits become mnemonics: accelerator 3 with text 'demo' yields '&3 demo', while
    // 10 leaves the text unchanged. The prefixed text is written back into the action, which
    // fillMenu creates anew on each fill, so prefixes do not pile up.
    if (accelerator >= 0 && accelerator < 10)
    {
      label.append('&');
      label.append(accelerator);
      label.append(' ');
    }
    label.append(action.getText());
    action.setText(label.toString());
    ActionContributionItem item = new ActionContributionItem(action);
    item.fill(localMenu, -1);
  }

  private void startEngine(IIvyProject ivyProject)
  {
    startEngine(ivyProject, refreshEnginePerspective);
  }

  public static void startEngine(IIvyProject ivyProject, boolean refreshPerspective)
  {
    try
    {
      EngineStartOptions startOptions = EngineStartOptions.create()
            .switchToEnginePerspective(refreshPerspective)
            .refreshWebBrowsers(true)
            .joinStartJob(false)
            .toOptions();
      if (ivyProject == null)
      {
        // The remembered name is updated before the service call, so it changes even when the
        // start then throws.
        lastStartedProjectName = null;
        EngineUIPlugin.getDefault().getUiProcessEngineService().startAllProcessEngines(startOptions);
      }
      else
      {
        lastStartedProjectName = ivyProject.getName();
        EngineUIPlugin.getDefault().getUiProcessEngineService().startProcessEngines(ivyProject, startOptions);
      }
    }
    catch (PersistencyException ex)
    {
      throw new IllegalStateException("There was an error while starting engine(s).", ex);
    }
  }

  private static boolean isEngineStarted(IIvyProject ivyProject)
  {
    try
    {
      IProcessModelVersion pmv = IProcessModelVersion.of(ivyProject.project());
      // a project without an engine has none started (looking it up with getBpmEngine would create and start it)
      IBpmEngine bpmEngine = IBpmEngineManager.instance().getBpmEngineIfExists(pmv);
      // Only an existing engine in RUNNING state counts; any other state, or no engine at all,
      // gives false.
      if (bpmEngine != null && bpmEngine.getServiceState() == ServiceState.RUNNING)
      {
        return true;
      }
    }
    catch (ServiceException ex)
    {
      // treated as not started
    }
    return false;
  }

  private final class StartProjectAction extends Action
  {
    private final IIvyProject startingIvyProject;

    public StartProjectAction(IIvyProject ivyProject)
    {
      this.startingIvyProject = ivyProject;
      init(ivyProject);
    }

    private void init(IIvyProject ivyProject)
    {
      setText(ivyProject.getName());
      setToolTipText("Start project " + ivyProject.getName() + " and depended projects");
      setImageDescriptor(getActionImage(ivyProject));
      // Icon and check state are computed once, when the menu is filled, which is why the menu is
      // rebuilt on every opening.
      setChecked(isStartingCondidate());
    }

    @Override
    public void run()
    {
      startEngine(startingIvyProject);
    }

    private boolean isStartingCondidate()
    {
      if (lastStartedProjectName == null)
      {
        return false;
      }
      // The entry is checked when the last started name is this project's own name or the name of
      // any project in its getDependentProjects set. For example, if the last start was 'b' and
      // 'a' lists 'b' there, both 'a' and 'b' are checked.
      if (lastStartedProjectName.equals(startingIvyProject.getName()))
      {
        return true;
      }
      Set<IIvyProject> dependentProjects = startingIvyProject.getDependentProjects();
      for (IIvyProject dependentProject : dependentProjects)
      {
        if (lastStartedProjectName.equals(dependentProject.getName()))
        {
          return true;
        }
      }
      return false;
    }

    private ImageDescriptor getActionImage(IIvyProject ivyProject)
    {
      if (isEngineStarted(ivyProject))
      {
        return (ImageDescriptor) IconDescriptorFactory.SINGLETON.getGearRun16();
      }
      else
      {
        return (ImageDescriptor) IconDescriptorFactory.SINGLETON.getGearStop(Size.SIZE_16);
      }
    }
  }

  private final class StartAllProjectAction extends Action
  {
    public StartAllProjectAction()
    {
      setText("All Projects");
      setToolTipText("Starts all Ivy Project");
      setImageDescriptor(getActionImage());
      setChecked(lastStartedProjectName == null);
    }

    private ImageDescriptor getActionImage()
    {
      // There are three icon states: all running, at least one running, none running. With no Ivy
      // projects, areAllEnginesStarted returns true, so the run icon shows. Each check re-reads
      // the workspace projects and the engine states.
      if (areAllEnginesStarted())
      {
        return (ImageDescriptor) IconDescriptorFactory.SINGLETON.getGearRun16();
      }
      else if (isOneEngineStarted())
      {
        return (ImageDescriptor) IconDescriptorFactory.SINGLETON.getGear(Size.SIZE_16);
      }
      else
      {
        return (ImageDescriptor) IconDescriptorFactory.SINGLETON.getGearStop(Size.SIZE_16);
      }
    }

    private boolean isOneEngineStarted()
    {
      for (IIvyProject ivyProject : getIvyProjects())
      {
        if (isEngineStarted(ivyProject))
        {
          return true;
        }
      }
      return false;
    }

    private boolean areAllEnginesStarted()
    {
      for (IIvyProject ivyProject : getIvyProjects())
      {
        if (!isEngineStarted(ivyProject))
        {
          return false;
        }
      }
      return true;
    }

    @Override
    public void run()
    {
      // A null project makes startEngine start every engine and clear the remembered name.
      startEngine(null);
    }
  }
}
