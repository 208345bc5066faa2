/*
 * Drives creation of a component override in a project as a fixed sequence of steps. Subclasses
 * supply the override type, gather the original component, optionally build replacement files, and
 * name the resulting resource. The constructor binds a ComponentOverride and its project.
 * createResourcesInternal first refuses an original that is already overridden, then calls the
 * subclass hooks in order, and finally records the original-to-replacement mapping in the
 * project's override definitions and saves them. With doCreateResources false, only the original
 * is looked up and the mapping registered, and no replacement files are made.
 */
package ch.veltavan.ivy.designer.override.ui.wizard;

import ch.veltavan.ivy.override.restricted.ComponentOverride;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideExistsAlreadyException;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.AbstractResourceCreator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class AbstractOverrideCreate extends AbstractResourceCreator
{

  private final ComponentOverride overrideSpec;

  private final IIvyProject ivyProject;

  private final boolean doCreateResources;

  /**
   * getCreatorType is called here, inside the superclass constructor and before any subclass field
   * is assigned, so implementations must return a constant rather than read their own fields; a
   * type mismatch fails fast with IllegalArgumentException.
   */
  public AbstractOverrideCreate(ComponentOverride override, boolean doCreateResources)
  {
    if (override.type() != getCreatorType())
    {
      throw new IllegalArgumentException("Invalid override type for creator: " + override.type());
    }
    overrideSpec = override;
    ivyProject = IIvyProject.of(override.project());
    this.doCreateResources = doCreateResources;
  }

  public Project project()
  {
    return this.ivyProject.project();
  }

  public IProject getProject()
  {
    return this.ivyProject.getProject();
  }

  protected abstract String getTaskName();

  protected abstract OverrideType getCreatorType();

  /**
   * The duplicate check runs before any hook, so nothing is created for an original that is
   * already overridden. getOriginalArtefacts runs even when no files are created, because later
   * hooks may rely on what it stores. Each hook gets a NullProgressMonitor, so no progress is
   * reported, and the returned array holds exactly one resource.
   */
  protected final IResource[] createResourcesInternal() throws CoreException
  {
    var overrideDefinitions = checkOverrideDefinitions();
    getOriginalArtefacts(overrideSpec.originalIdentifier(), new NullProgressMonitor());
    if (doCreateResources)
    {
      defineReplacementResources(overrideSpec.replacementIdentifier(), new NullProgressMonitor());
      createAndModifyReplacementResources(new NullProgressMonitor());
    }
    updateOverrideConfig(overrideDefinitions);
    return new IResource[] {getReplacementResource()};
  }

  protected abstract void getOriginalArtefacts(String originalIdentifier, IProgressMonitor monitor)
      throws ResourceDataModelException;

  protected abstract void defineReplacementResources(String replacementIdentifier, IProgressMonitor monitor);

  protected abstract void createAndModifyReplacementResources(IProgressMonitor monitor) throws CoreException;

  protected abstract IResource getReplacementResource();

  /**
   * Looks up the project's override definitions and throws if the original identifier is already
   * overridden for the same override type; the same definitions object is then handed on to
   * updateOverrideConfig.
   */
  private IOverrideDefinitions checkOverrideDefinitions() throws ResourceDataModelException
  {
    IProjectOverrideManager overrideManager = IOverrideManager.instance().getProjectOverrideManager(
        this.ivyProject.getProject());
    IOverrideDefinitions overrideDefinitions = overrideManager.getOverrideDefinitions();
    if (overrideDefinitions.isOverridden(overrideSpec.originalIdentifier(), overrideSpec.type()))
    {
      throw new ResourceDataModelException("There is already an override for "
          + overrideSpec.originalIdentifier() + " registered! " + "Aborting creation.");
    }
    return overrideDefinitions;
  }

  /**
   * save runs only after addOverride succeeds, so a rejected duplicate leaves the stored
   * configuration untouched.
   */
  private void updateOverrideConfig(IOverrideDefinitions overrideDefinitions)
  {
    try
    {
      overrideDefinitions.addOverride(overrideSpec.originalIdentifier(),
          overrideSpec.replacementIdentifier(), overrideSpec.type());
      overrideDefinitions.save();
    }
    catch (OverrideExistsAlreadyException ex)
    {
      // we check before
      throw new ResourceDataModelException(ex);
    }
  }
}
