/*
 * Selection that resolves its element once, at construction, from the process found by
 * InscriptionSelection. The process model itself is returned when its guid equals the context's
 * raw pid and it has the requested type; otherwise a deep search looks for a descendant with that
 * pid and type.
 */
package ch.veltavan.ivy.inscription.lsp.server.protocol.impl;

import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.Optional;

public class ElementSelectionImpl<T extends BaseElement> extends InscriptionSelection implements ElementSelection<T> {

  private final Optional<T> element;

  public ElementSelectionImpl(InscriptionElementContext context, Class<T> type) {
    super(context);
    element = resolveElement(rdm(), context, type);
  }

  @Override
  public InscriptionElementContext elementContext() {
    return (InscriptionElementContext) context();
  }

  @Override
  public Optional<T> element() {
    return element;
  }

  private Optional<T> resolveElement(Optional<IProcess> process, InscriptionContext context, Class<T> type) {
    // A plain InscriptionContext carries no pid, so no element can be resolved.
    if (!(context instanceof InscriptionElementContext elementContext)) {
      return Optional.empty();
    }
    var model = process.map(IProcess::getModel);
    if (model.isEmpty()) {
      return Optional.empty();
    }
    var processGuid = model.get().getPid().getProcessGuid();
    if (processGuid.equals(elementContext.pid().getRawPid()) && type.isInstance(model.get())) {
      return model.map(type::cast);
    }
    // Empty when the search finds no element matching both the pid and the type.
    return Optional.ofNullable(model.get().search().pid(elementContext.pid()).type(type).findOneDeep());
  }
}
