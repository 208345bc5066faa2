/*
 * Request to store edited variables content for a context; directSave decides whether the file is
 * written at once.
 */
package ch.veltavan.ivy.variables.editor.lsp;

import ch.veltavan.ivy.lsp.common.protocol.SaveDataArgs;

public class VariablesSaveDataArgs extends SaveDataArgs<VariablesEditorDataContext> {
  private final String data;

  public VariablesSaveDataArgs(VariablesEditorDataContext context, String data, boolean directSave) {
    super(context, directSave);
    this.data = data;
  }

  /**
   * Defaults directSave to false, so saving only updates the in-memory model and returns its
   * content.
   */
  public VariablesSaveDataArgs(VariablesEditorDataContext context, String data) {
    this(context, data, false);
  }

  public String getData() {
    return data;
  }
}
