/*
 * Serves a GET endpoint at cluster/nodes that asks the cluster manager singleton for its nodes,
 * converts each one into a flat record and returns the resulting list as a JSON body with status
 * 200.
 */
package ch.veltavan.ivy.cluster.rest;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Tag(name = "engine")
@Path("cluster")
public class ClusterResource {

  /**
   * Each field is filled by the matching getter on the cluster node, so this record is the shape
   * of one entry in the response.
   */
  public record ClusterNode(String name, String hostname, String ipAddress, boolean local, boolean master) {}

  @GET
  @Produces(APPLICATION_JSON)
  @Operation(
      description = "Returns all cluster nodes of where this node is part of.")
  @ApiResponses(value = {
      @ApiResponse(
          responseCode = "200",
          description = "successful request: response contains cluster nodes"),
      @ApiResponse(
          responseCode = "401",
          description = "authorization error")})
  @Path("nodes")
  public Response nodes() {
    // The stream keeps the order that getClusterNodes returns, and toList yields an unmodifiable
    // list; a cluster with no nodes gives an empty list.
    List<ClusterNode> nodes = IClusterManager.instance().getClusterNodes().stream().map(ClusterResource::toNode).toList();
    return Response.status(200).entity(nodes).build();
  }

  /**
   * Copies the five values one to one, with no filtering or defaulting.
   */
  private static ClusterNode toNode(IClusterNode n) {
    return new ClusterNode(
        n.getName(),
        n.getHostName(),
        n.getIpAddress(),
        n.isLocal(),
        n.isMaster()
    );
  }

}
