/*
 * Implements an LTK delete refactoring for a set of projects and also answers the delete wizard
 * through IDeleteSupport. The wizard asks for broken references, which are collected from Ivy
 * projects depending on the selection, and for page texts. It records through setDeleteOnDisk
 * whether content should also be removed from disk. createChange then builds one
 * DeleteProjectChange per selected project and passes the disk flag only for projects that are not
 * Maven repository projects. The project set is held by reference, not copied, and the disk flag
 * is the only state that changes, so it must be set before createChange to take effect.
 */
package ch.veltavan.ivy.designer.project.ui.internal.refactor;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.project.maven.MavenIAR;
import ch.veltavan.ivy.designer.refactor.restricted.change.DeleteProjectChange;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.BrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IDeleteSupport;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.DeleteProcessor;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

public class ProjectDeleteRefactoringProcessor extends DeleteProcessor implements IDeleteSupport
{
  /**
   * Holds every project chosen for deletion. Non-Ivy projects still get a delete change but add no
   * broken references.
   */
  private final Set<IProject> fProjects;
  /**
   * Stays false until setDeleteOnDisk is called, and is read only in createChange.
   */
  private boolean fDeleteOnDisk;

  public ProjectDeleteRefactoringProcessor(Set<IProject> projects)
  {
    fProjects = projects;
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    Set<IIvyProject> dependingProjects = new HashSet<>();
    Set<IIvyProject> onlyIvyProjects = new HashSet<>();
    for (IProject project : fProjects)
    {
      // Projects without an Ivy nature give null and are left out of the dependency search.
      IIvyProject ivyProject = IIvyProject.of(project);
      if (ivyProject != null)
      {
        onlyIvyProjects.add(ivyProject);
      }
    }

    for (IIvyProject ivyProject : onlyIvyProjects)
    {
      try
      {
        dependingProjects.addAll(ivyProject.getAllDependentProjects());
      }
      catch (PersistencyException ex)
      {
        // The interface method declares no checked exception, so persistence failures are rethrown
        // unchecked.
        throw new IvyRuntimeException(ex);
      }
    }
    // Projects that are themselves being deleted are dropped. For example, with A and B selected,
    // if A reports dependents B and C, only C is listed.
    dependingProjects.removeAll(onlyIvyProjects);

    Set<IBrokenReference> brokenReferences = new HashSet<>();
    // The doubled single quotes are MessageFormat's escape for a literal quote, so the project
    // name appears in quotes.
    String message = "From project ''{0}'' to deleted project(s)";
    for (IIvyProject project : dependingProjects)
    {
      // Each depending project gives one entry with no target element attached.
      brokenReferences.add(new BrokenReference(MessageFormat.format(message, project.getName()), null));
    }
    return brokenReferences;
  }

  @Override
  public Object[] getElements()
  {
    return fProjects.toArray();
  }

  @Override
  public String getIdentifier()
  {
    return getClass().getName();
  }

  @Override
  public String getProcessorName()
  {
    return "Delete Projects";
  }

  @Override
  public boolean isApplicable() throws CoreException
  {
    // CollectionUtils treats both null and empty as not applicable.
    return CollectionUtils.isNotEmpty(fProjects);
  }

  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    // No conditions are checked; the monitor is marked done and an OK status is returned.
    MonitorUtil.ensureDone(pm);
    return new RefactoringStatus();
  }

  @Override
  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
      throws CoreException, OperationCanceledException
  {
    MonitorUtil.ensureDone(pm);
    return new RefactoringStatus();
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    // One unit of work per project, reported after its change is added.
    pm.beginTask("Create changes for Project Delete", fProjects.size());
    Set<IProject> inWorkspace = workspaceProjects();
    CompositeChange allChanges = new CompositeChange("Delete projects");
    try
    {
      for (IProject project : fProjects)
      {
        // For example, with fDeleteOnDisk true, a Maven repository project is missing from
        // inWorkspace and is only removed from the workspace.
        boolean onDisk = fDeleteOnDisk && inWorkspace.contains(project);
        allChanges.add(new DeleteProjectChange(project, onDisk));
        pm.worked(1);
      }
      return allChanges;
    }
    finally
    {
      // Done in finally so the monitor is closed even if building a change throws.
      pm.done();
    }
  }

  @Override
  public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
      throws CoreException
  {
    return null;
  }

  @Override
  public String getWizardPageTitle(String pageId)
  {
    return "Project deletion";
  }

  @Override
  public String getWizardPageOkMessage(String pageId)
  {
    // Page ids are matched as literals, and the wording is singular only when exactly one project
    // is selected.
    if ("refactor.wizard.page.broken.references".equals(pageId))
    {
      if (fProjects.size() == 1)
      {
        return "Deleting the selected project will break the following project(s):";
      }
      else
      {
        return "Deleting the selected project(s) will break the following project(s):";
      }
    }
    else if ("refactor.wizard.page.delete.on.disk".equals(pageId))
    {
      if (fProjects.size() == 1)
      {
        return "Project is removed from the workspace. It is not deleted on the disk.";
      }
      else
      {
        return "Projects are removed from the workspace. They are not deleted on the disk.";
      }
    }
    // Any other id gets a fallback text that names the id.
    return "Unkown page id " + pageId;
  }

  @Override
  public boolean wizardFinishInvoked()
  {
    return true;
  }

  @Override
  public boolean wizardCancelInvoked()
  {
    return true;
  }

  @Override
  public boolean isDeleteOnDiskOptional()
  {
    // The disk choice is offered only when at least one selected project is not a Maven repository
    // project.
    return !workspaceProjects().isEmpty();
  }

  private Set<IProject> workspaceProjects()
  {
    // Recomputed on every call from the current project set.
    return fProjects.stream()
            .filter(p -> !MavenIAR.isMavenRepoProject(p))
            .collect(Collectors.toSet());
  }

  @Override
  public RefactoringStatus setDeleteOnDisk(boolean deleteOnDisk)
  {
    // The flag is stored before the status is built. Enabling it returns a warning worded by
    // project count, and disabling it returns an OK status.
    fDeleteOnDisk = deleteOnDisk;
    if (deleteOnDisk)
    {
      if (fProjects.size() == 1)
      {
        return RefactoringStatus.createWarningStatus("Project is deleted on the disk and removed from the workspace (cannot be undone).");
      }
      else
      {
        return RefactoringStatus.createWarningStatus("Projects are deleted on the disk and removed from the workspace (cannot be undone).");
      }
    }
    return new RefactoringStatus();
  }
}
