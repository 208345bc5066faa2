package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.cluster.restricted.PmvClusterChannelMessage;

/**
 * {@link ClusterChannelRequestMessage} to deprecate an outdated {@link ClassLoader}
 */
public class DeprecateClassLoaderMessage extends PmvClusterChannelMessage
{
  public DeprecateClassLoaderMessage()
  {
  }

  /**
   * Carries the id of the process model version whose class loader is outdated.
   */
  public DeprecateClassLoaderMessage(long processModelVersionId)
  {
    super(processModelVersionId);
  }
}
