/*
 * Builds the editor context for a data class file. It ties the file to the "dataclass-editor"
 * identifier and creates a DataClassEditorDataContext from the app, pmv and file values passed in
 * by the base class.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.client;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.designer.ui.lsp.editor.FileEditorContext;

import org.eclipse.core.resources.IFile;

public class DataClassEditorClientContext extends FileEditorContext<DataClassEditorDataContext>
{
  public DataClassEditorClientContext(IFile editorFile)
  {
    super(editorFile, "dataclass-editor");
  }
  
  @Override
  protected DataClassEditorDataContext createContext(String app, String pmv, String file)
  {
    return new DataClassEditorDataContext(app, pmv, file);
  }
}
