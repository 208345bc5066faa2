/*
 * Serves as the root reference for an Ivy project: it is its own project reference and holds the
 * ProjectReferenceManager that the component factories use to look up and register instances.
 * addReferences dispatches on ReferenceKind to required projects, processes filtered by
 * ProcessKind, data classes, or project user dialogs, searching only the current project.
 * addInverseReferences lists dependent projects. Library exceptions are rethrown as
 * ReferenceException with the project name.
 */
package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.AbstractReference;
import ch.veltavan.ivy.reference.base.internal.AbstractResourceReference;
import ch.veltavan.ivy.reference.base.internal.ProjectReferenceManager;
import ch.veltavan.ivy.reference.base.internal.ReferenceManager;
import ch.veltavan.ivy.reference.base.internal.ReferenceUtil;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;

public class ProjectReference extends AbstractResourceReference
{
  private static final long serialVersionUID = 1189260076350320286L;
  /**
   * Both fields are transient: getValue rebuilds ivyProject from the stored resource, while
   * projectReferenceManager comes back only through setProjectReferenceManager.
   */
  private transient IIvyProject ivyProject;
  private transient ProjectReferenceManager projectReferenceManager;

  private ProjectReference(String _name, IResource _resource)
  {
    // The name doubles as id, the parent project reference is null because this is the root, and
    // the namespace is empty.
    super(_name, _name, null, _resource, "");
  }
  
  public static ProjectReference create(ProjectReferenceManager _projectReferenceManager, IIvyProject _ivyProject)
  {
    // Unlike the component factories, this looks up no existing instance, so each call yields a
    // new object.
    ProjectReference reference = new ProjectReference(_ivyProject.getName(), _ivyProject.getProject());
    reference.projectReferenceManager = _projectReferenceManager;
    reference.ivyProject = _ivyProject; 
    return reference;
  }
  
  @Override
  public IIvyProject getValue()
  {
    if (ivyProject == null)
    {
      // Recovery path after deserialization, resolved from the project that owns the stored
      // resource.
      ivyProject = IIvyProject.of(getResource().getProject());
    }
    return ivyProject;
  }

  @Override
  protected void addReferences(List<AbstractReference> references, ReferenceKind kind) throws ReferenceException
  {
    switch (kind)
    {
      case PROJECT:
        try
        {
          for (IIvyProject requiredProject : getValue().getRequiredProjects())
          {
            // Required projects are turned into references by the shared ReferenceManager
            // instance, not by this class's create.
            references.add(ReferenceManager.getInstance().createProjectReference(requiredProject));
          }
        }
        catch (PersistencyException ex)
        {
          throw new ReferenceException("Could not get required projects form project "+getName(), ex);
        }
      break;
      case PROCESS:
        // Each process kind pairs one ProcessKind filter with one factory; for example, a
        // CALLABLE_SUB process shows up only under CALLABLE and never under PROCESS.
        for (IProcess process : getProcesses(ProcessKind.NORMAL))
        {
          references.add(ProcessReference.create(this, process));
        }
      break;
      case CALLABLE:
        for (IProcess process : getProcesses(ProcessKind.CALLABLE_SUB))
        {
          references.add(CallableReference.create(this, process));
        }
      break;
      case WEB_SERVICE_PROCESS:
        for (IProcess process : getProcesses(ProcessKind.WEB_SERVICE))
        {
          references.add(WebServiceProcessReference.create(this, process));
        }
      break;
      case DATA_CLASS:
      case ENTITY_CLASS:
        // Both kinds hand the same data class set to ReferenceUtil along with the requested kind.
        for (IDataClass dataClass : getDataClasses())
        {
          ReferenceUtil.addDataClassReference(references, dataClass, kind);
        }
      break;
      case USER_DIALOG:
        try
        {
          for (IUserDialog userDialog : IProjectUserDialogManager.of(getValue().project()).getUserDialogs())
          {
            // Dialogs that are not IProjectUserDialog are skipped, because
            // UserDialogReference.create takes only that type.
            if (userDialog instanceof IProjectUserDialog)
            {
              references.add(UserDialogReference.create(this, (IProjectUserDialog)userDialog));
            }
          }
        }
        catch (ResourceDataModelException ex)
        {
          throw new ReferenceException("Could not get user dialogs form project "+getName(), ex);
        }
      // There is no default branch and no superclass call, so any kind not listed adds nothing.
      break;
    }
  }

  @Override
  public ReferenceKind getKind()
  {
    return ReferenceKind.PROJECT;
  }
  
  @Override
  public ProjectReferenceManager getProjectReferenceManager()
  {
    // Null after deserialization until setProjectReferenceManager is called; the component create
    // methods dereference it directly, so it must be set before they run.
    return projectReferenceManager;
  }
  
  public void setProjectReferenceManager(ProjectReferenceManager _projectReferenceManager)
  {
    projectReferenceManager = _projectReferenceManager;
  }
  
  @Override
  public ProjectReference getProjectReference()
  {
    // Returns itself, so getProjectReference works the same way on the root and on component
    // references.
    return this;
  }
  
  @Override
  protected void addInverseReferences(List<AbstractReference> inverseReferencesList) throws ReferenceException
  {
    try
    {
      // The counterpart of the PROJECT branch: projects that depend on this one, not the ones it
      // requires.
      for (IIvyProject dependentIvyProject : getValue().getDependentProjects())
      {
        inverseReferencesList.add(ReferenceManager.getInstance().createProjectReference(dependentIvyProject));
      }
    }
    catch (PersistencyException ex)
    {
      throw new ReferenceException("Could not get dependend projects form project "+getName(), ex);
    }
  }
  
  private List<IProcess> getProcesses(ProcessKind kind) throws ReferenceException
  {
    List<IProcess> processes = new ArrayList<>();
    try
    {
      // CURRENT_PROJECT leaves out processes of required projects; the models are then filtered by
      // exact kind, and an empty list is returned when none match.
      for (IProcess process : IProjectProcessManager.of(getValue().project())
              .getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT)
              .getModels())
      {
        if (process.getKind() == kind)
        {
          processes.add(process);
        }
      }
    }
    catch (ResourceDataModelException ex)
    {
      throw new ReferenceException("Could not load processes form project "+getName(), ex);
    }
    return processes;
  }

  private Set<IDataClass> getDataClasses() throws ReferenceException
  {
    try
    {
      var manager = IProjectDataClassManager.of(getValue().project());
      // Limited to CURRENT_PROJECT, as getProcesses is, so data classes from required projects are
      // not listed.
      return manager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
    }
    catch (ResourceDataModelException ex)
    {
      throw new ReferenceException("Could not load data classes form project "+getName(), ex);
    }
  }
}
