package ch.veltavan.ivy.lsp.common.protocol;

import ch.veltavan.ivy.lsp.common.protocol.context.ProjectContextProvider;

/**
 * A data object that carries the context it belongs to.
 * 
 * @param <C> the context provider
 */
public class Data<C extends ProjectContextProvider>
{
  private final C context;

  /**
   * The context is fixed at construction and returned as the same instance.
   */
  public Data(C context)
  {
    this.context = context;
  }
  
  /**
   * The context of this data.
   * 
   * @return the context description
   */
  public C getContext()
  {
    return context;
  }

}
