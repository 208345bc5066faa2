/*
 * Identifies the edited file by application name, version name and file path; UNDEFINED leaves all
 * three empty.
 */
package ch.veltavan.ivy.variables.editor.lsp;

import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;

public record VariablesEditorDataContext(String app, String pmv, String file) implements FileContextProvider {
  public static final VariablesEditorDataContext UNDEFINED =
      new VariablesEditorDataContext("", "", "");
}
