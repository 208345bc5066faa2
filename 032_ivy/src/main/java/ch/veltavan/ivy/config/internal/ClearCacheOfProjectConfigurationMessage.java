/*
 * Cluster message that carries only a process model version id, telling other nodes which
 * project's configuration cache to clear.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.cluster.restricted.PmvClusterChannelMessage;

public class ClearCacheOfProjectConfigurationMessage extends PmvClusterChannelMessage
{
  public ClearCacheOfProjectConfigurationMessage()
  {
    super();
  }

  public ClearCacheOfProjectConfigurationMessage(long processModelVersionId)
  {
    super(processModelVersionId);
  }
}
