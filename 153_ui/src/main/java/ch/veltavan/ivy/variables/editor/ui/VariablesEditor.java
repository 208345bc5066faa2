/*
 * Web-based editor for variable configuration: it names IVariableConfigManager as its data-model
 * provider and builds its editor context from the editor's file.
 */
package ch.veltavan.ivy.variables.editor.ui;

import ch.veltavan.ivy.designer.ui.editor.WebBasedEditor;
import ch.veltavan.ivy.designer.ui.lsp.editor.FileEditorContext;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.variables.editor.lsp.VariablesEditorDataContext;
import ch.veltavan.ivy.vars.datamodel.IVariableConfigManager;

import org.eclipse.ui.IEditorInput;

@SuppressWarnings("restriction")
public class VariablesEditor extends WebBasedEditor<VariablesEditorDataContext>
{
  @Override
  public Class<? extends IResourceDataModelProvider<?,?>> getProvider()
  {
    return IVariableConfigManager.class;
  }

  @Override
  protected FileEditorContext<VariablesEditorDataContext> setupContext(IEditorInput input)
  {
    // Builds the context from getEditorFile(), passed to VariablesEditorContext as the config
    // file.
    return new VariablesEditorContext(getEditorFile());
  }
}
