/*
 * Save request data: a file context plus a flag telling whether the save is direct.
 */
package ch.veltavan.ivy.lsp.common.protocol;

import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;

@SuppressWarnings("restriction")
public class SaveDataArgs<C extends FileContextProvider> extends FileData<C> {

  /**
   * Set once at construction and read through directSave().
   */
  private final boolean directSave;

  public SaveDataArgs(C context, boolean directSave) {
    super(context);
    this.directSave = directSave;
  }
  
  public boolean directSave() {
    return directSave;
  }

}
