/*
 * Hosts the web-based form editor in the workbench, backing it with the form data model provider
 * and a form-specific editor context. It also lets other code wait for a connected client and then
 * push an element selection to that client.
 */
package ch.veltavan.ivy.dialog.form.ui;

import ch.veltavan.ivy.designer.ui.editor.WebBasedEditor;
import ch.veltavan.ivy.designer.ui.lsp.editor.FileEditorContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl.DefaultFormServer;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import org.eclipse.ui.IEditorInput;

public class FormEditor extends WebBasedEditor<FormContext> {

  public static final String FROM_EDITOR_ID = "ch.veltavan.ivy.dialog.form.ui.FormEditor";

  @Override
  public Class<? extends IResourceDataModelProvider<?,?>> getProvider() {
    return FormManager.class;
  }

  @Override
  protected FileEditorContext<FormContext> setupContext(IEditorInput input) {
    return new FormEditorContext(getEditorFile());
  }

  /**
   * Hands this editor's FormContext to the form server to wait for a client, so callers run it
   * before selectElement.
   */
  public void waitUntilReady() {
    var context = editorContext().getContext();
    DefaultFormServer.waitUntilClient(context);
  }

  /**
   * Sends the id to every client the server lists for this context; when the Optional is empty,
   * nothing is sent.
   */
  public void selectElement(String elementId) {
    var context = editorContext().getContext();
    DefaultFormServer.getClients(context)
            .ifPresent(clients -> clients.forEach(client -> client.selectElement(elementId)));
  }
}
