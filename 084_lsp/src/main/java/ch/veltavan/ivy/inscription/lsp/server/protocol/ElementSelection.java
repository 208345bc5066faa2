/*
 * Describes a process element picked by an inscription element context, with the owning process
 * derived from that element. Both factories build an ElementSelectionImpl, which resolves the
 * element as soon as it is constructed.
 */
package ch.veltavan.ivy.inscription.lsp.server.protocol;

import ch.veltavan.api.API;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.ElementSelectionImpl;
import ch.veltavan.ivy.lsp.common.protocol.selection.RdmSelectionProvider;
import ch.veltavan.ivy.lsp.websocket.error.LspError;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.Optional;
import java.util.function.Supplier;

public interface ElementSelection<T extends BaseElement> extends RdmSelectionProvider<InscriptionContext, IProcess> {

  InscriptionElementContext elementContext();

  Optional<T> element();

  default Optional<ch.veltavan.ivy.process.model.Process> process() {
    // Empty when no element was resolved; otherwise the root process of the resolved element.
    return element().map(BaseElement::getRootProcess);
  }

  static ElementSelection<NodeElement> nodeOf(InscriptionElementContext context) {
    return new ElementSelectionImpl<>(context, NodeElement.class);
  }

  static <T extends BaseElement> ElementSelection<T> resolve(Supplier<InscriptionElementContext> contextSource, Class<T> type) {
    // Any failure in the null check, in getting the context or in resolving the element is turned
    // into an LSP response error for the caller.
    try {
      API.checkParameterNotNull(contextSource, "contextSource");
      return new ElementSelectionImpl<>(contextSource.get(), type);
    } catch (Exception ex) {
      throw LspError.toLspResponseErrorException(ex);
    }
  }
}
