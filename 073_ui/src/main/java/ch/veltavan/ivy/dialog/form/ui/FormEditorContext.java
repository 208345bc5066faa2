/*
 * Ties a form editor's file to the "form-editor" context kind and builds the FormContext from the
 * app, pmv and file values that the base class supplies.
 */
package ch.veltavan.ivy.dialog.form.ui;

import ch.veltavan.ivy.designer.ui.lsp.editor.FileEditorContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;

import org.eclipse.core.resources.IFile;

public class FormEditorContext extends FileEditorContext<FormContext> {

  public FormEditorContext(IFile editorFile) {
    super(editorFile, "form-editor");
  }

  @Override
  protected FormContext createContext(String app, String pmv, String file) {
    return new FormContext(app, pmv, file);
  }
}
