/*
 * The main form page of the web service client editor: it sets the form title and hands both
 * content creation and refreshing to a master-details block. That block is built in the
 * constructor from the editor and the client configurations.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.ui.editor.IRefreshable;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class MainWebServiceFormPage extends FormPage implements IRefreshable
{
  private final WebServiceMasterDetailsBlock masterDetailsBlock;

  public MainWebServiceFormPage(WebServiceEditor editor, IWebserviceConfigs wsConfigs)
  {
    super(editor, "webserviceeditor", "Web Service Clients Editor");
    this.masterDetailsBlock = new WebServiceMasterDetailsBlock(editor, wsConfigs);
  }

  @Override
  protected void createFormContent(final IManagedForm managedForm)
  {
    ScrolledForm form = managedForm.getForm();
    form.setText("Web Service Clients Editor");

    this.masterDetailsBlock.createContent(managedForm);
  }

  @Override
  public void doRefresh()
  {
    // Refreshing goes only through the master-details block; the page keeps no state of its own.
    this.masterDetailsBlock.refresh();
  }
}
