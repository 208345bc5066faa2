package ch.veltavan.ivy.inscription.lsp.meta.process;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * Every request declared here is exposed under the "meta/process" JSON-RPC path prefix.
 */
@JsonSegment("meta/process")
public interface ProcessMeta {

  /**
   * Gets the toplevel structure of all process elements
   * 
   * @param context you may call this request on any context relating to the process
   * @return the structure delivered as an outline tree
   */
  @JsonRequest
  CompletableFuture<OutlineNode> outline(InscriptionElementContext context);

  /**
   * Tree node of the outline. Children nest recursively, and a leaf has an empty list.
   */
  public record OutlineNode(String id, String title, String info, String type, List<OutlineNode> children){}
}
