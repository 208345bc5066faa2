/*
 * Supplies the file editor context for a variables config file, passing the file and
 * "variable-editor" to the base class.
 */
package ch.veltavan.ivy.variables.editor.ui;

import ch.veltavan.ivy.designer.ui.lsp.editor.FileEditorContext;
import ch.veltavan.ivy.variables.editor.lsp.VariablesEditorDataContext;

import org.eclipse.core.resources.IFile;

@SuppressWarnings("restriction")
public class VariablesEditorContext extends FileEditorContext<VariablesEditorDataContext>
{
  public VariablesEditorContext(IFile configFile)
  {
    super(configFile, "variable-editor");
  }

  @Override
  protected VariablesEditorDataContext createContext(String app, String pmv, String file)
  {
    return new VariablesEditorDataContext(app, pmv, file);
  }
}
