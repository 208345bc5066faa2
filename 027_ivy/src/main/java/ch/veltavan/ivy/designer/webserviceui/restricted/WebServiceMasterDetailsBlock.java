/*
 * Places WebServiceMasterBlock as the master part of an Eclipse Forms master/details layout and
 * acts as its own details page provider. The selected object itself is the page key, and
 * IWebServiceConfig keys get a WebServiceConfigDetailsPage; other keys get none. refresh()
 * forwards to the master block and to the current details page.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;

public class WebServiceMasterDetailsBlock extends MasterDetailsBlock
    implements IDetailsPageProvider
{

  private final WebServiceEditor editor;
  private WebServiceMasterBlock masterSection;
  private final IWebserviceConfigs webserviceConfig;

  public WebServiceMasterDetailsBlock(WebServiceEditor editor, IWebserviceConfigs webserviceConfig)
  {
    this.editor = editor;
    this.webserviceConfig = webserviceConfig;
  }

  @Override
  protected void createMasterPart(final IManagedForm managedForm, Composite parent)
  {
    masterSection = new WebServiceMasterBlock(parent, editor, managedForm, webserviceConfig);
    // F1 help on the master area opens the web service clients help topic.
    parent.addHelpListener(e -> DesignerHelp.configWebServiceClients());
  }

  @Override
  public void createContent(IManagedForm managedForm) {
    super.createContent(managedForm);
    // Set after super.createContent, because sashForm is created there.
    Color color = managedForm.getToolkit().getColors().getColor( "org.eclipse.ui.forms.TB_BG" ); //$NON-NLS-1$
    sashForm.setBackground(color);
  }

  @Override
  protected void createToolBarActions(IManagedForm managedForm)
  {
    // do nothing here
  }

  @Override
  protected void registerPages(DetailsPart part)
  {
    part.setPageProvider(this);
  }

  @Override
  public IDetailsPage getPage(final Object key)
  {
    if(key instanceof IWebServiceConfig)
    {
      // Each call builds a new page for the given editor.
      return new WebServiceConfigDetailsPage(editor);
    }
    return null;
  }

  @Override
  public Object getPageKey(Object object)
  {
    return object;
  }

  /**
   * masterSection is assigned only in createMasterPart, so this must not be called before the form
   * content exists.
   */
  public void refresh()
  {
    this.masterSection.refresh();
    // No current page exists when nothing is selected or the selection is not a config.
    IDetailsPage currentPage = this.detailsPart.getCurrentPage();
    if (currentPage != null)
    {
      currentPage.refresh();
    }
  }

}
