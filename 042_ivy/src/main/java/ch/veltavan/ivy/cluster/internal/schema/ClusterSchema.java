/*
 * Describes the cluster section of the configuration as a JSON schema using Jackson annotations.
 * It holds the node name and the cluster name, each with a user-facing description.
 */
package ch.veltavan.ivy.cluster.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class ClusterSchema {

  @JsonPropertyDescription("""
      The name of this node.
      If not configured, a random name is generated.
      The name of a node is also used as jvm route identifier that is used by some load balancers to provide sticky sessions.
      @engine.guide.url@/integration/cluster
      [restart required]""")
  public String NodeName;

  @JsonPropertyDescription("""
          The name of the cluster.
          It is used to find and communicate with other nodes of the same cluster.
          Multiple clusters located in the same network must have different cluster names.
          Otherwise the nodes of both clusters find each other and build one cluster instead of two.
          [restart required]""")
  @JsonProperty(defaultValue = "IvyCluster")
  public String Name;

}
