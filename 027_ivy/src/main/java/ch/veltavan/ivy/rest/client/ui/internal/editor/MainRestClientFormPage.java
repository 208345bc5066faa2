package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.designer.ui.editor.IRefreshable;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Editor page that titles the form and hands both its content creation and its refreshes to one
 * master-details block. The block is built once in the constructor from the editor and the
 * configuration model, and it is reused on every refresh.
 */
public class MainRestClientFormPage extends FormPage implements IRefreshable {
  private final RestClientMasterDetailsBlock masterDetailsBlock;

  public MainRestClientFormPage(RestClientEditor editor, IRestClients configModel) {
    super(editor, "restclienteditor", "REST Clients Editor");
    this.masterDetailsBlock = new RestClientMasterDetailsBlock(editor, configModel);
  }

  @Override
  protected void createFormContent(final IManagedForm managedForm) {
    ScrolledForm form = managedForm.getForm();
    form.setText("REST Clients Editor");
    masterDetailsBlock.createContent(managedForm);
  }

  @Override
  public void doRefresh() {
    this.masterDetailsBlock.refresh();
  }

}
