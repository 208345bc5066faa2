/*
 * Thrown when a resource's data model is requested again while that same read is still in
 * progress.
 */
package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

public class ResourceDataModelAlreadyLoadingException extends ResourceDataModelException
{
  public ResourceDataModelAlreadyLoadingException(String name)
  {
    super("Resource " + name + " already loading");
  }
}
