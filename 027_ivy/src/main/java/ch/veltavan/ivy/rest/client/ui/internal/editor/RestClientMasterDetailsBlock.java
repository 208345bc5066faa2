/*
 * Combines the REST client tree (master) with a details area in an Eclipse Forms master/details
 * layout. The master part is a RestClientMasterBlock, and this class is the details page provider:
 * each selected object is its own page key, and only REST client configs get a page. refresh
 * updates the tree first and then the details page currently shown.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;

public class RestClientMasterDetailsBlock extends MasterDetailsBlock implements IDetailsPageProvider {
  private final RestClientEditor editor;
  private RestClientMasterBlock masterSection;
  private final IRestClients configModel;

  public RestClientMasterDetailsBlock(RestClientEditor editor, IRestClients configModel) {
    this.editor = editor;
    this.configModel = configModel;
  }

  /** {@inheritDoc} */
  @Override
  protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
    masterSection = new RestClientMasterBlock(parent, editor, managedForm, configModel);
    // Asking for help anywhere in the master area opens the REST clients help topic.
    parent.addHelpListener(e ->  DesignerHelp.configRestClients());
  }

  /** {@inheritDoc} */
  @Override
  public void createContent(IManagedForm managedForm) {
    super.createContent(managedForm);
    Color color = managedForm.getToolkit().getColors().getColor(IFormColors.TB_BG);
    // super.createContent has already created sashForm, so its background can be set to the form
    // toolbar colour here.
    sashForm.setBackground(color);
  }

  /** {@inheritDoc} */
  @Override
  protected void createToolBarActions(IManagedForm managedForm) {
    // No tool bar actions needed.
  }

  /** {@inheritDoc} */
  @Override
  protected void registerPages(DetailsPart detailsPart) {
    detailsPart.setPageProvider(this);
  }

  /** {@inheritDoc} */
  @Override
  public IDetailsPage getPage(Object key) {
    if (key instanceof IRestClientConfig) {
      // Each call creates a new details page for the config. For any other key there is no page,
      // so nothing is shown in the details area.
      return new RestClientConfigDetailsPage(getFormEditor(), true);
    }
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public Object getPageKey(Object object) {
    // The selected object itself serves as the key.
    return object;
  }

  public RestClientEditor getFormEditor() {
    return editor;
  }

  public void refresh() {
    // Refreshing the tree first means any selection event caused by reloaded objects reaches the
    // details side before the current page redraws.
    masterSection.refresh();
    final IDetailsPage currentPage = detailsPart.getCurrentPage();
    if (currentPage != null) {
      currentPage.refresh();
    }
  }
}
