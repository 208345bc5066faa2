package ch.veltavan.ivy.reference.base.internal;

import ch.veltavan.ivy.reference.base.internal.impl.ProjectReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

 /**
 * Reference node base class.
 * 
 * @see AbstractReference
 * 
 */
public abstract class AbstractResourceReference extends AbstractReference {

  /**
   * Transient, so it is null after deserialization. getResource then rebuilds it from the project
   * name and the portable path kept below.
   */
  private transient IResource resource;
  /**
   * Not a stamp that Eclipse reports, so hasChanged is true until updateModifedStamp first runs.
   */
  private long modificationStamp = -2L;
  private final String projectRelativePath;

  /**
   * Constructor.
   * 
   * @param id
   *          the unique id.
   * @param name
   *          the name of the referenced data object.
   * @param projectReference
   *          the owning project reference
   * @param resource
   *          the ivy reference node
   * @param namespace
   *          the data object namespace
   */
  public AbstractResourceReference(String id, String name,
          ProjectReference projectReference, IResource resource, String namespace) {
    super(id, name, projectReference, namespace);
    this.resource = resource;
    projectRelativePath = resource.getProjectRelativePath().toPortableString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IResource getResource() {
    // restore resource based on project and path.
    if (resource == null) {
      IProject project = ResourcesPlugin.getWorkspace().getRoot()
              .getProject(getProjectReference().getName());
      // An empty path stands for the project itself.
      if (projectRelativePath == null || projectRelativePath.length() == 0) {
        // project itself
        resource = project;
      } else {
        resource = project.findMember(Path.fromPortableString(projectRelativePath));
      }
      // resource deleted fake a file to avoid nullpointer everywhere
      if (resource == null) {
        // The handle for a missing member is returned but not stored, so a later call looks the
        // member up again. Its exists() is false, which resourceExists relies on.
        return project.getFile(Path.fromPortableString(projectRelativePath));
      }
    }
    return resource;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ch.veltavan.ivy.reference.base.internal.AbstractReference#resourceExists()
   */
  @Override
  protected boolean resourceExists() {
    return getResource().exists();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ch.veltavan.ivy.reference.base.internal.AbstractReference#hasChanged()
   */
  @Override
  protected boolean hasChanged() {
    // unpersisted resource are considered dirty
    if (modificationStamp != getResource().getModificationStamp()) {
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ch.veltavan.ivy.reference.base.internal.AbstractReference#updateModifedStamp()
   */
  @Override
  protected void updateModifedStamp() {
    modificationStamp = getResource().getModificationStamp();
  }

}
