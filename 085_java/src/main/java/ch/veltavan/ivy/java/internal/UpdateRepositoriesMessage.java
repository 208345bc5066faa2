package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.cluster.restricted.PmvClusterChannelMessage;

/**
 * {@link ClusterChannelRequestMessage} to indicate that the file repositories need to be reloaded
 */
public class UpdateRepositoriesMessage extends PmvClusterChannelMessage
{
  public UpdateRepositoriesMessage()
  {
  }

  /**
   * Carries the id of the process model version whose file repositories must be reloaded.
   */
  public UpdateRepositoriesMessage(long processModelVersionId)
  {
    super(processModelVersionId);
  }
}
