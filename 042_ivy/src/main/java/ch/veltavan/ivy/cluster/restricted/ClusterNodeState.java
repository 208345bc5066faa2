package ch.veltavan.ivy.cluster.restricted;

/**
 * The ClusterNodeState reflects the state of an ivy cluster node from the viewpoint of the EngineStartWorker and 
 * the GUI.  
 */
public enum ClusterNodeState
{
  /**
   * The cluster node is down, the engine is stopped.
   */
  DOWN,

  /**
   * The cluster node is starting, the engine is starting up.
   */
  STARTING,

  /**
   * The cluster engine node has successfully  started, the engine is running.
   */
  RUNNING,

  /**
   * The cluster node is down, the engine is running, but certain resources have been removed already.
   */
  STOPPING,

  /**
   * The state of the cluster node is unknown.
   */
  UNKNOWN;
}
