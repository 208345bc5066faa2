/*
 * Runs periodically, every fJobDelay milliseconds (15000 by default), to keep the local node's
 * life check timestamp fresh and to move node states based on how stale those timestamps are. Each
 * run first writes the local timestamp. If that write fails, the run only records the failure time
 * and stops there. Otherwise the local node is set back to RUNNING when the server runs. A master
 * then marks peers FAILED and later DOWN. A node left RECONNECTING by a previous run restarts its
 * channel, and a split-brain check may stop the channel and set RECONNECTING for the next run to
 * finish. Thresholds are multiples of the delay: 2 (healthy), 4 (failed) and 40 (down).
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.restricted.ClusterNodeCommunicationState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClusterFailureDetectionJob implements IJob
{
  // if a cluster node at least as this long updated its life check timestamp it is considered as
  // healthy
  private static final int IS_HEALTHY_FACTOR = 2;
  // if any of the nodes has not updated its life check timestamp for at least this long, the node
  // is examined to have failed
  private static final int HAS_FAILED_FACTOR = 4;
  // if any failed node has not updated its life check timestamp for at least this long, the node is
  // set to state 'down'
  private static final int IS_DOWN_FACTOR = 40;
  // Number of job runs during which the split brain check is blocked after a reconnect
  private static final int RECONNECT_BLOCKING_FACTOR = 4;
  private final static Logger LOGGER = Logger
          .getPackageLogger(ClusterFailureDetectionJob.class);
  /**
   * All age thresholds are this delay times a factor; at 15000 ms, healthy is within 30 s, failed
   * is past 60 s and down is past 600 s.
   */
  private int fJobDelay = 15000;
  private ClusterManager fClusterManager;
  private int fReconnectBlockingCounter = 0;
  /**
   * Time of the last failed timestamp write; it is cleared when a reconnect starts and is read
   * only by shouldReconnect.
   */
  private Date fLastNetworkFailure = null;

  public ClusterFailureDetectionJob(ClusterManager clusterManager)
  {
    assert clusterManager != null : "Parameter clusterManager must not be null";

    fClusterManager = clusterManager;
  }

  public void execute()
  {
    try
    {
      // A successful timestamp write is used as the sign that the database is reachable.
      boolean isDatabaseConnectionUp = updateLastLifeCheckTimestamp();
      if (isDatabaseConnectionUp)
      {
        checkForLocalNodeIsDownOrFailed();
        if (fClusterManager.getLocalClusterNode().isMaster())
        {
          // Down is checked before failed, so a node marked FAILED in this run can only become
          // DOWN in a later run.
          checkForDownMembers();
          checkForFailedMembers();
        }

        // Reconnect runs before the split-brain check in the same run. checkForReconnect sets the
        // counter to 5, and the split-brain call right after decrements it to 4. That blocks this
        // run and the next three, then allows the check once the counter reaches 0.
        checkForReconnect();
        checkForSplitBrains();
      }
      else
      {
        fLastNetworkFailure = new Date();
      }
    }
    catch (Exception ex)
    {
      // Any exception ends this run and is only logged, so the next scheduled run starts afresh.
      LOGGER.error("Could not check for cluster failure", ex);
    }
  }

  private void checkForLocalNodeIsDownOrFailed() throws PersistencyException
  {
    if (fClusterManager.isServerRunning())
    {
      // Only a local node recorded as DOWN or FAILED is reset; RECONNECTING, STARTING and STOPPING
      // are left alone.
      if (fClusterManager.getLocalClusterNode().getState() == ClusterNodeState.DOWN
              || fClusterManager.getLocalClusterNode().getState() == ClusterNodeState.FAILED)
      {
        ((ClusterNode) fClusterManager.getLocalClusterNode()).setState(ClusterNodeState.RUNNING);
      }
    }
  }

  private void checkForReconnect() throws Exception
  {
    if (fClusterManager.getLocalClusterNode().getState() == ClusterNodeState.RECONNECTING)
    {
      LOGGER.warn("Start reconnect cluster node ''{0}'' to cluster.",
              new Object[]{fClusterManager.getLocalClusterNode()});
      fLastNetworkFailure = null;
      // If starting the channel throws, the state stays RECONNECTING, so the next run tries again.
      fClusterManager.startChannel();
      LOGGER.warn("Cluster node ''{0}'' reconnected to cluster.",
              new Object[]{fClusterManager.getLocalClusterNode()});
      ((ClusterNode) fClusterManager.getLocalClusterNode()).setState(ClusterNodeState.RUNNING);
      // Wait a while before next check for reconnect
      fReconnectBlockingCounter = RECONNECT_BLOCKING_FACTOR + 1;
    }
  }

  private void checkForSplitBrains() throws PersistencyException
  {
    boolean doReconnect = false;
    // Only a running local cluster node may check for a reconnect!
    if (fClusterManager.getLocalClusterNode().getState() != ClusterNodeState.RUNNING)
    {
      return;
    }

    // Skip the check for a while after a reconnect
    if (isReconnectBlocked())
    {
      return;
    }

    // If there are no split brains, there is nothing we have to do!
    List<List<IClusterNode>> brains = getBrains();
    // No brains means the local node has no master; a single brain means every healthy node shares
    // the local master.
    if (brains.size() <= 1)
    {
      return;
    }

    // getBrains always adds the local master's brain first, so index 0 is this node's brain and
    // its element 0 is the local master.
    List<IClusterNode> myBrain = brains.get(0);

    for (List<IClusterNode> otherBrain : brains)
    {
      if (otherBrain != myBrain)
      {
        // One losing comparison against any other brain is enough to reconnect.
        if (shouldReconnect(myBrain, otherBrain))
        {
          doReconnect = true;
          break;
        }
      }
    }

    if (doReconnect)
    {
      LOGGER
              .warn(
                      "This cluster node is not connected to the other nodes in the cluster (split brain {0}). Try to reconnect the cluster node ''{1}'' to the cluster.",
                      new Object[]{brains, fClusterManager.getLocalClusterNode()});

      // Stop receiving network messages: Switch state early, so no new requests will be handled
      // anymore
      ((ClusterNode) fClusterManager.getLocalClusterNode()).setState(ClusterNodeState.RECONNECTING);

      // Stopping the channel leaves the node RECONNECTING; checkForReconnect restarts the channel
      // on the next run.
      fClusterManager.stopChannel();
    }
  }

  private boolean shouldReconnect(List<IClusterNode> myBrain, List<IClusterNode> otherBrain)
          throws PersistencyException
  {
    // A strictly larger other brain always wins.
    if (otherBrain.size() > myBrain.size())
    {
      return true;
    }
    else if (otherBrain.size() == myBrain.size())
    {
      // With equal sizes and the default delay, the window is 4 × 2 × 15000 = 120000 ms. Reconnect
      // if this node is alone and had a network failure in that window, or if its own master's
      // last fail timestamp lies in it. Otherwise the brain whose master started earlier wins, and
      // equal start times mean no reconnect.
      if ((myBrain.size() == 1
              && fLastNetworkFailure != null
              && fLastNetworkFailure.after(new Date(new Date().getTime() - (HAS_FAILED_FACTOR * 2)
                      * fJobDelay)))
              || (myBrain.get(0).getLastFailTimestamp() != null
                      && myBrain.get(0).getLastFailTimestamp()
                              .after(new Date(new Date().getTime() - (HAS_FAILED_FACTOR * 2)
                                      * fJobDelay))))
      {
        // If we are on our own after a recent network failure OR our master failed recently: We
        // have to reconnect!
        return true;
      }
      else
      {
        // if the other master started before mine it has higher precedence: reconnect myself
        return otherBrain.get(0).getLastStartTimestamp()
                .before(myBrain.get(0).getLastStartTimestamp());
      }
    }
    else
    {
      // A smaller other brain never causes a reconnect.
      return false;
    }
  }

  private boolean isReconnectBlocked()
  {
    // Each call consumes one step of the counter; the counter is consumed only while the local
    // node is RUNNING, because checkForSplitBrains returns before this call otherwise.
    if (fReconnectBlockingCounter > 0)
    {
      fReconnectBlockingCounter--;
    }

    if (fReconnectBlockingCounter > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private List<List<IClusterNode>> getBrains() throws PersistencyException
  {
    List<List<IClusterNode>> brains = new ArrayList<List<IClusterNode>>();
    List<IClusterNode> myLocalBrain = new ArrayList<IClusterNode>();
    IClusterNode myLocalMaster = fClusterManager.getLocalClusterNode().getMasterClusterNode();
    // myLocalMaster == null is ok. we are then not connected at all, ignore it!
    if (myLocalMaster == null)
    {
      // Returning an empty list makes checkForSplitBrains skip the check.
      return brains;
    }
    myLocalBrain.add(myLocalMaster);
    brains.add(myLocalBrain);
    // A node joins the brain of its own master when that master is the local master, or when the
    // node's communication state is DOWN, meaning it belongs to some other brain. It must also be
    // RUNNING with a life check timestamp within 2 delays. Each brain's element 0 is its master,
    // even if that master is not healthy itself.
    for (IClusterNode node : fClusterManager.getClusterNodes())
    {
      IClusterNode master = node.getMasterClusterNode();
      // check for running and healthy membership
      if (master != null && (master.equals(myLocalMaster)
              || node.getCommunicationState() == ClusterNodeCommunicationState.DOWN))
      {
        if (node.getState() == ClusterNodeState.RUNNING
                && ((ClusterNode) node).wasLifeCheckTimestampUpdatedRecently(fJobDelay
                        * IS_HEALTHY_FACTOR))
        {
          List<IClusterNode> brain = null;
          for (List<IClusterNode> otherBrain : brains)
          {
            if (otherBrain.get(0).equals(master))
            {
              brain = otherBrain;
              break;
            }
          }
          if (brain == null)
          {
            brain = new ArrayList<IClusterNode>();
            brain.add(master);
            brains.add(brain);
          }
          // The master also appears in the node list, so the contains check stops it from being
          // counted twice in its own brain.
          if (!brain.contains(node))
          {
            brain.add(node);
          }
        }
      }
    }
    return brains;
  }

  private void checkForDownMembers() throws PersistencyException
  {
    // Only the master runs this, via execute.
    for (IClusterNode clusterNode : fClusterManager.getClusterNodes())
    {
      if (isDown(clusterNode))
      {
        LOGGER
                .warn(
                        "The suspected cluster node {0} has not updated its life check timestamp recently and is therefore set to state {1}",
                        new Object[]{clusterNode.getName(), ClusterNodeState.DOWN});

        ((ClusterNode) clusterNode).setState(ClusterNodeState.DOWN);
      }
    }
  }

  private boolean isDown(IClusterNode clusterNode) throws PersistencyException
  {
    // A node goes DOWN only from FAILED, with communication DOWN and no timestamp update within 40
    // delays (600000 ms by default).
    if (clusterNode.getState() == ClusterNodeState.FAILED
            && clusterNode.getCommunicationState() == ClusterNodeCommunicationState.DOWN
            && !((ClusterNode) clusterNode).wasLifeCheckTimestampUpdatedRecently(fJobDelay
                    * IS_DOWN_FACTOR))
    {
      return true;
    }
    return false;
  }

  private void checkForFailedMembers() throws PersistencyException
  {
    for (IClusterNode clusterNode : fClusterManager.getClusterNodes())
    {
      if (hasFailed(clusterNode))
      {
        LOGGER
                .warn(
                        "The cluster node {0} has not updated its life check timestamp recently and is therefore set to state {1}",
                        new Object[]{clusterNode.getName(), ClusterNodeState.FAILED});

        ((ClusterNode) clusterNode).setState(ClusterNodeState.FAILED);
      }
    }
  }

  private boolean hasFailed(IClusterNode clusterNode) throws PersistencyException
  {
    // A node counts as failed only if it is RUNNING, STARTING or STOPPING, its communication state
    // is DOWN, and its timestamp is older than 4 delays (60000 ms by default).
    if ((clusterNode.getState() == ClusterNodeState.RUNNING
            || clusterNode.getState() == ClusterNodeState.STARTING || clusterNode.getState() == ClusterNodeState.STOPPING)
            && clusterNode.getCommunicationState() == ClusterNodeCommunicationState.DOWN)
    {
      return !((ClusterNode) clusterNode).wasLifeCheckTimestampUpdatedRecently(fJobDelay
              * HAS_FAILED_FACTOR);
    }
    else
    {
      return false;
    }
  }

  /**
   * Only a PersistencyException is turned into false; any other exception reaches the catch in
   * execute.
   */
  private boolean updateLastLifeCheckTimestamp()
  {
    try
    {
      ((ClusterNode) fClusterManager.getLocalClusterNode()).updateLastLifeCheckTimestamp();
      return true;
    }
    catch (PersistencyException ex)
    {
      return false;
    }
  }

  public String getDescription()
  {
    return "Detects cluster failures";
  }

  public String getName()
  {
    return "ClusterFailureDetection";
  }

  public int getDelay()
  {
    return fJobDelay;
  }

  /**
   * Package-private; changing the delay rescales every threshold above.
   */
  void setDelay(int delay)
  {
    fJobDelay = delay;
  }

  /**
   * Package-private; sets the network failure time that shouldReconnect compares against its
   * window.
   */
  void setLastNetworkFailure(Date lastNetworkFailure)
  {
    fLastNetworkFailure = lastNetworkFailure;
  }
}
