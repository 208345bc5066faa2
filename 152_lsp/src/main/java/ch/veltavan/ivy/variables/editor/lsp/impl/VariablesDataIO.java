/*
 * Reads and writes the variables file content behind a selection; both methods return an empty
 * result instead of failing when the selection has no config model.
 */
package ch.veltavan.ivy.variables.editor.lsp.impl;

import ch.veltavan.ivy.lsp.common.protocol.EditorFileContent;
import ch.veltavan.ivy.variables.editor.lsp.VariablesData;
import ch.veltavan.ivy.variables.editor.lsp.VariablesEditorDataContext;
import ch.veltavan.ivy.variables.editor.lsp.VariablesSelection;
import ch.veltavan.ivy.vars.datamodel.IVariableConfig;

import java.util.Optional;

public class VariablesDataIO {

  public static VariablesData supplyData(VariablesSelection selection) {
    Optional<IVariableConfig> optionalConfigFile = selection.rdm();
    if (optionalConfigFile.isEmpty()) {
      return VariablesData.UNDEFINED;
    }
    IVariableConfig configFile = optionalConfigFile.get();
    // When isSynchron reports false the model is refreshed first, so the content read reflects the
    // file rather than a stale copy.
    if (!configFile.isSynchron()) {
      configFile.refresh();
    }
    VariablesEditorDataContext context = selection.context();
    return new VariablesData(context, configFile.content());
  }

  public static EditorFileContent supplySaveData(VariablesSelection selection, String data, boolean directSave) {
    Optional<IVariableConfig> optionalConfigFile = selection.rdm();
    if (optionalConfigFile.isEmpty()) {
      return EditorFileContent.EMPTY;
    }
    IVariableConfig configFile = optionalConfigFile.get();
    // Content is set on the model in every case; only directSave also writes it to the file.
    configFile.content(data);
    // A direct save returns EMPTY, so the client gets no content back; otherwise the updated but
    // unsaved model is returned.
    if (directSave) {
      configFile.save();
      return EditorFileContent.EMPTY;
    }
    return EditorFileContent.of(configFile);
  }
}
