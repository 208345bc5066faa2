package ch.veltavan.ivy.designer.refactor.restricted;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.ICopySupport;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.CopyProcessor;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

/**
 * Processor for Ivy objects that are backed by {@link IResource} which are copied.
 * 
 * @param <T> The type of the resource data model being copied
 * @param <R> The root type of the resource data model
 */
public abstract class AbstractRdmCopyRefactoringProcessor<T extends IResourceDataModel, R extends IResource> extends CopyProcessor implements ICopySupport
{

  /**
   * The source values are fixed at construction. The destination fields are filled by
   * checkInitialConditions and later replaced by setDestination from the wizard.
   */
  private final T sourceRdm;
  private final String sourceName;
  private final String sourceNamespace;
  private final String sourceFullyQualifiedName;
  private String destinationName; // may be null if not set
  private String destinationNamespace;
  private final IResource targetDestinationHint;
  
  private String destinationProject;

  public AbstractRdmCopyRefactoringProcessor(T rdmToCopy,
          String sourceName,
          String sourceNamespace,
          String sourceFullyQualifiedName,
          IResource targetDestinationHint)
  {
    this.sourceRdm = rdmToCopy;
    this.sourceName = sourceName;
    this.sourceNamespace = sourceNamespace;
    this.sourceFullyQualifiedName = sourceFullyQualifiedName;
    this.targetDestinationHint = targetDestinationHint;
  }

  @Override
  public String getWizardPageTitle(String pageId)
  {
    return getDataModelKindName()+" Copy";
  }

  @Override
  public String getWizardPageOkMessage(String pageId)
  {
    return "Copy '"+sourceFullyQualifiedName+"' to '"+getDestinationFullyQualifiedName()+"'";
  }
  
  /**
   * Retrieves the unmodified namespace of the source component. Used to populate
   * the target destination UI.
   * 
   * @return The namespace
   */
  protected String getSourceNamespace()
  {
    return sourceNamespace;
  }

  /**
   * Retrieves the name of the source component. Used to populate the target
   * destination UI.
   * 
   * @return The name
   */
  protected String getSourceName()
  {
    return sourceName;
  }

  /**
   * Retrieves the unmodified fully qualified name of the source component.
   * 
   * @return The fully qualified name
   */
  protected String getSourceFullyQualifiedName()
  {
    return sourceFullyQualifiedName;
  }
  
  /**
   * Retrieves the fully qualified name of the target component (includes the namespace).
   * 
   * @return The fully qualified name
   */
  protected abstract String getDestinationFullyQualifiedName();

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
  public String getDestinationNamespace()
  {
    return destinationNamespace;
  }

  @Override
  public String getDestinationName()
  {
    return destinationName;
  }

  @Override
  public RefactoringStatus setDestination(String project, String namespace, String name)
  {
    destinationName = name;
    destinationNamespace = namespace;
    destinationProject = project;

    // The destination is validated on every change so the wizard can show the error at once.
    return checkDestination();
  }

  @Override
  public Object[] getElements()
  {
    // this is shown in the title of the dialog
    return new Object[] { sourceRdm };
  }

  @Override
  public String getIdentifier()
  {
    return getClass().getName();
  }

  @Override
  public String getProcessorName()
  {
    return "Copy "+getDataModelKindName();
  }

  private String getDataModelKindName()
  {
    return IResourceDataModelProviderManager.instance().getResourceDataModelProvider(sourceRdm).getResourceDataModelName();
  }

  @Override
  public boolean isApplicable() throws CoreException
  {
    if (sourceRdm != null)
      return true;
    else
      return false;
  }

  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    // The hint must be non-null. The project is set first because the checks behind the default
    // name resolve the destination project from it.
    destinationProject = targetDestinationHint.getProject().getName();
    // The source namespace and name are set first so the fields are never null while the defaults
    // are computed.
    destinationNamespace = getSourceNamespace();
    destinationName = getSourceName();
    
    destinationNamespace = getDefaultDestinationNamespace(sourceRdm, targetDestinationHint);
    // The name default comes after the namespace, since it starts from getDestinationResource.
    destinationName = getDefaultDestinationName();

    return new RefactoringStatus();
  }
  
  /**
   * This method will try to find a reasonable default names for the output
   * 
   * @return A reasonable default name
   */
  protected String getDefaultDestinationName()
  {
    // Example: if Foo.ext exists, try CopyOfFoo.ext, then CopyOfCopyOfFoo.ext, until it is neither
    // in the destination project nor at the same path in its dependency graph.
    IResource resourceToFindDestinationNameFor = getDestinationResource();
    // prefix with "CopyOf" until the name is free in the project and its dependency graph
    while (resourceToFindDestinationNameFor.exists()
            || willCopyLeadToTwoIdenticalInstancesInDifferentProjects(resourceToFindDestinationNameFor.getProjectRelativePath()))
    {
      String name = "CopyOf" + resourceToFindDestinationNameFor.getName();
      // The parent must be a folder; a resource directly under the project root fails this cast.
      IFolder parent = (IFolder) resourceToFindDestinationNameFor.getParent();
      // Whether to build a file or a folder always follows the destination resource's kind, so the
      // candidate keeps it.
      if (getDestinationResource() instanceof IFile)
      {
        resourceToFindDestinationNameFor = parent.getFile(name);
      }
      else
      {
        resourceToFindDestinationNameFor = parent.getFolder(name);
      }
    }
    // Only the part before the first dot is returned, so CopyOfFoo.ext yields CopyOfFoo; a name
    // without a dot is returned whole.
    return StringUtils.substringBefore(resourceToFindDestinationNameFor.getName(), ".");
  }
  
  /**
   * Retrieves the default destination namespace
   * 
   * @param rdmToCopy the RDM to copy
   * @param targetDestinationHint a resource that may point to the target location
   * of the copy operation
   * @return The default destination namespace
   */
  protected abstract String getDefaultDestinationNamespace(T rdmToCopy, IResource targetDestinationHint);

  protected IProject getDestinationEclipseProject()
  {
    return ResourcesPlugin.getWorkspace().getRoot().getProject(destinationProject);
  }

  /**
   * @return The destination folder {@link IResource}
   */
  protected abstract IResource getDestinationFolder();

  /**
   * @return The destination {@link IResource}, if this component was to
   * be copied to {@link #getDestinationProjectName()}
   */
  protected abstract R getDestinationResource();

  @Override
  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException,
          OperationCanceledException
  {
    // The monitor may be null; from here on it is not.
    pm = EclipseUtil.ensureProgressMonitor(pm);

    pm.beginTask("Check final conditions", 1);
    try
    {
      return checkDestination();
    }
    finally
    {
      pm.done();
    }
  }

  protected RefactoringStatus checkDestination()
  {
    // The dependency-graph conflict is checked first, so it wins when both errors apply.
    if (willCopyLeadToTwoIdenticalInstancesInDifferentProjects(getDestinationResource()
            .getProjectRelativePath()))
    {
      return RefactoringStatus.createErrorStatus("Creating a copy with equal name/namespace inside the same dependency graph is forbidden.\n"
              + "Consider using 'move' instead.");
    }
    else if (getDestinationResource().exists())
    {
      return RefactoringStatus.createErrorStatus("A component '" + getDestinationFullyQualifiedName() + "' already exists in the selected project.");
    }
    return new RefactoringStatus();
  }
  
  /**
   * Compares only the project-relative path against the other projects in the destination's
   * dependency graph. Returns false when the destination is not an Ivy project.
   */
  private boolean willCopyLeadToTwoIdenticalInstancesInDifferentProjects(IPath destinationResourcePath)
  {
    IIvyProject destinationIvyProject = IIvyProject.of(getDestinationEclipseProject());
    if(destinationIvyProject == null)
    {
      return false;
    }
   
    Collection<IIvyProject> dependencyGraph = IvyProjectUtil.getDependencyGraph(destinationIvyProject);
    // The destination project itself is covered by the exists check in checkDestination.
    dependencyGraph.remove(destinationIvyProject); //remove myself from the dependency graph
    for(IIvyProject project : dependencyGraph)
    {
      if(project.getProject().exists(destinationResourcePath))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
          throws CoreException
  {
    return null; // no support for other refactoring participants
  }

  @Override
  public String getDestinationProjectName()
  {
    return destinationProject;
  }

  /**
   * @return The source {@link IResourceDataModel} that is being copied
   */
  protected T getSourceResourceDataModel()
  {
    return sourceRdm;
  }

}
