package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

/**
 * Interface describing the post read operation on a {@link IResourceDataModel}
 */
public interface PostRdmIOSync
{

  /**
   * This method gets called <b>after</b> a {@link IResourceDataModel} has been read
   */
  public void synchronizeWithRuntimeConfig() throws ResourceDataModelException;

}
