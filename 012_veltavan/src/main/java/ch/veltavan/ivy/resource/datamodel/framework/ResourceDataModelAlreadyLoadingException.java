package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IResource;

/**
 * Represents an exception that indicates if a {@link IResourceDataModel}
 * of a {@link IResource} already loading.
 * 
 * 
 */
public class ResourceDataModelAlreadyLoadingException extends ResourceDataModelException
{

  private final IResource resource;

  public ResourceDataModelAlreadyLoadingException(IResource resource)
  {
    // resource must not be null, because the message uses its name.
    super("Resource " + resource.getName() + " already loading");
    this.resource = resource;
  }

  /**
   * Tells the caller which resource's read was re-entered.
   */
  public IResource getResource()
  {
    return resource;
  }

}
