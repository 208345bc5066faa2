package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.cluster.restricted.PmvClusterChannelMessage;

/**
 * Asks whether an activity state operation of a process model version is still in progress.
 */
public class IsActivityStateOperationInProgressMessage extends PmvClusterChannelMessage
{
  public IsActivityStateOperationInProgressMessage()
  {
    // no-argument constructor for instantiation
  }

  /**
   * The question concerns the single process model version with this id.
   */
  public IsActivityStateOperationInProgressMessage(long processModelVersionId)
  {
    super(processModelVersionId);
  }
}
