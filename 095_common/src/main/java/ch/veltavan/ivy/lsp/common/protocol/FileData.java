/*
 * Protocol data whose context also names a file, narrowing the context type of its base class.
 */
package ch.veltavan.ivy.lsp.common.protocol;

import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;

@SuppressWarnings("restriction")
public class FileData<C extends FileContextProvider> extends Data<C> {

  public FileData(C context) {
    super(context);
  }
}
