/*
 * Base for protocol data that carries a PMV context, typed so that subclasses can require richer
 * contexts.
 */
package ch.veltavan.ivy.lsp.common.protocol;

import ch.veltavan.ivy.lsp.common.protocol.context.PmvContextProvider;

@SuppressWarnings("restriction")
public class Data<C extends PmvContextProvider> {

  private final C context;

  public Data(C context) {
    this.context = context;
  }

  public C getContext() {
    return context;
  }
}
