/*
 * Answers meta/connector out by resolving the context to a NodeElement and converting each
 * outgoing connector into the plain ConnectorMeta records. The static overload accepts an already
 * resolved selection, so the conversion can be used without a request context. Both connector ends
 * go through the same node conversion.
 */
package ch.veltavan.ivy.inscription.lsp.meta.connector.impl;

import ch.veltavan.ivy.inscription.lsp.element.InscriptionType;
import ch.veltavan.ivy.inscription.lsp.meta.connector.ConnectorMeta;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DefaultConnectorMeta implements ConnectorMeta {

  @Override
  public CompletableFuture<List<ConnectorRef>> out(InscriptionElementContext context) {
    // Resolution happens on the caller's thread, and the supplier just returns the given context.
    return out(ElementSelection.resolve(() -> context, NodeElement.class));
  }

  public static CompletableFuture<List<ConnectorRef>> out(ElementSelection<NodeElement> selection) {
    return CompletableFuture.supplyAsync(() -> {
      // If the selection holds no element, get() throws inside supplyAsync. The returned future
      // then completes exceptionally and the caller sees no thrown exception.
      var outLinks = selection.element().get().getOutgoing();
      // The result keeps getOutgoing's order and is unmodifiable, as toList makes it.
      return outLinks.stream()
          .map(DefaultConnectorMeta::connectorOf)
          .toList();
    });
  }

  private static ConnectorRef connectorOf(Connector connector) {
    return new ConnectorRef(connector.getPid(), connector.getName(),
        nodeOf(connector.getSource()),
        nodeOf(connector.getTarget()));
  }

  /**
   * InscriptionType is derived from the element itself, so source and target may come back with
   * different types.
   */
  private static NodeRef nodeOf(BaseElement element) {
    return new NodeRef(element.getPid(), element.getName(), InscriptionType.of(element));
  }

}
