/*
 * Two-valued reachability state of a cluster node's communication link.
 */
package ch.veltavan.ivy.cluster.restricted;

public enum ClusterNodeCommunicationState
{
  DOWN,
  UP;
}
