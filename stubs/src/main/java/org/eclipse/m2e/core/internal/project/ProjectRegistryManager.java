// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.internal.project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.m2e.core.embedder.IMaven;
import org.eclipse.m2e.core.project.IMavenProjectChangedListener;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.IMavenProjectRegistry;
import org.eclipse.m2e.core.project.IProjectConfigurationManager;
import org.eclipse.m2e.core.project.MavenProjectChangedEvent;
import org.eclipse.m2e.core.project.MavenUpdateRequest;
import org.eclipse.m2e.core.project.ResolverConfiguration;

/**
 * Keeps the Maven view (the pom model) of the workspace projects that have the Maven nature and a
 * pom.xml, reads it again on request and tells the listeners what changed.
 */
public class ProjectRegistryManager implements IMavenProjectRegistry, IProjectConfigurationManager
{
  public static final String NATURE_ID = "org.eclipse.m2e.core.maven2Nature";
  public static final String BUILDER_ID = "org.eclipse.m2e.core.maven2Builder";
  private static final String POM = "pom.xml";

  private final IMaven maven;
  private final Map<IProject, IMavenProjectFacade> facades = new ConcurrentHashMap<>();
  private final List<IMavenProjectChangedListener> listeners = new CopyOnWriteArrayList<>();

  public ProjectRegistryManager(IMaven maven)
  {
    this.maven = maven;
  }

  @Override
  public void addMavenProjectChangedListener(IMavenProjectChangedListener listener)
  {
    listeners.add(listener);
  }

  @Override
  public void removeMavenProjectChangedListener(IMavenProjectChangedListener listener)
  {
    listeners.remove(listener);
  }

  @Override
  public IMavenProjectFacade getProject(IProject project)
  {
    if (!isMavenProject(project))
    {
      facades.remove(project);
      return null;
    }
    IMavenProjectFacade facade = facades.get(project);
    if (facade == null)
    {
      try
      {
        facade = new MavenProjectFacade(project.getFile(POM), maven);
        facades.put(project, facade);
      }
      catch (CoreException ex)
      {
        return null;
      }
    }
    return facade;
  }

  @Override
  public void refresh(MavenUpdateRequest request)
  {
    Job job = new Job("Updating Maven projects")
    {
      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
        try
        {
          update(request, monitor);
          return Status.OK_STATUS;
        }
        catch (CoreException ex)
        {
          return ex.getStatus();
        }
      }
    };
    job.schedule();
  }

  @Override
  public void enableMavenNature(IProject project, ResolverConfiguration configuration, IProgressMonitor monitor) throws CoreException
  {
    // The resolver configuration argument is ignored, whereas m2e saves it with the project.
    IProjectDescription description = project.getDescription();
    if (!description.hasNature(NATURE_ID))
    {
      String[] natures = description.getNatureIds();
      String[] newNatures = new String[natures.length + 1];
      System.arraycopy(natures, 0, newNatures, 0, natures.length);
      newNatures[natures.length] = NATURE_ID;
      description.setNatureIds(newNatures);
    }
    ICommand[] commands = description.getBuildSpec();
    boolean hasBuilder = false;
    for (ICommand command : commands)
    {
      hasBuilder |= BUILDER_ID.equals(command.getBuilderName());
    }
    if (!hasBuilder)
    {
      ICommand builder = description.newCommand();
      builder.setBuilderName(BUILDER_ID);
      ICommand[] newCommands = new ICommand[commands.length + 1];
      System.arraycopy(commands, 0, newCommands, 0, commands.length);
      newCommands[commands.length] = builder;
      description.setBuildSpec(newCommands);
    }
    project.setDescription(description, monitor);
  }

  @Override
  public void updateProjectConfiguration(IProject project, IProgressMonitor monitor) throws CoreException
  {
    update(new MavenUpdateRequest(new IProject[] {project}, false, false), monitor);
  }

  @Override
  public void updateProjectConfiguration(MavenUpdateRequest request, IProgressMonitor monitor) throws CoreException
  {
    update(request, monitor);
  }

  private void update(MavenUpdateRequest request, IProgressMonitor monitor) throws CoreException
  {
    List<MavenProjectChangedEvent> events = new ArrayList<>();
    for (IProject project : request.getProjects())
    {
      IMavenProjectFacade oldFacade = facades.remove(project);
      // The pom is only read again as a model. The request's offline and forced-update flags are
      // ignored, and no dependencies are resolved and no project configurators run, unlike m2e.
      IMavenProjectFacade newFacade = isMavenProject(project) ? new MavenProjectFacade(project.getFile(POM), maven) : null;
      if (newFacade != null)
      {
        facades.put(project, newFacade);
      }
      if (oldFacade != null || newFacade != null)
      {
        int kind = oldFacade == null ? MavenProjectChangedEvent.KIND_ADDED
                : newFacade == null ? MavenProjectChangedEvent.KIND_REMOVED : MavenProjectChangedEvent.KIND_CHANGED;
        events.add(new MavenProjectChangedEvent(project.getFile(POM), kind, oldFacade, newFacade));
      }
    }
    if (!events.isEmpty())
    {
      IProgressMonitor progress = monitor == null ? new NullProgressMonitor() : monitor;
      for (IMavenProjectChangedListener listener : listeners)
      {
        listener.mavenProjectChanged(events, progress);
      }
    }
  }

  private static boolean isMavenProject(IProject project)
  {
    try
    {
      return project != null && project.isAccessible() && project.hasNature(NATURE_ID) && project.getFile(POM).exists();
    }
    catch (CoreException ex)
    {
      return false;
    }
  }
}
