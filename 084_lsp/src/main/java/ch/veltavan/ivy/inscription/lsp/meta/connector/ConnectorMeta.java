/*
 * Declares the meta/connector request out, which lists a process element's outgoing connectors.
 * Each connector carries its pid and name plus source and target NodeRefs holding pid, name and
 * inscription type.
 */
package ch.veltavan.ivy.inscription.lsp.meta.connector;

import ch.veltavan.ivy.inscription.lsp.element.InscriptionType;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/connector")
public interface ConnectorMeta {

  @JsonRequest
  CompletableFuture<List<ConnectorRef>> out(InscriptionElementContext context);

  public record NodeRef(PID pid, String name, InscriptionType type) {}

  public record ConnectorRef(PID pid, String name, NodeRef source, NodeRef target) {}

}
