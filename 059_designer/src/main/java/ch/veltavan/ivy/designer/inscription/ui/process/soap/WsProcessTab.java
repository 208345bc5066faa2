/*
 * An inscription tab titled Web Service Process. It builds its UI model from a configurator,
 * exposes that model's tab model, and creates a WsProcessComposite bound to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.soap;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.element.process.soap.WebServiceProcessElementConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class WsProcessTab extends AbstractUiModelSwtInscriptionTab<WsProcessTabUiModel>
{
  
  public WsProcessTab(WebServiceProcessElementConfigurator configurator)
  {
    super(new WsProcessTabUiModel(configurator));
  }

  @Override
  public String getTabName()
  {
    return "Web Service Process";
  }

  @Override
  public UiTabModel getModel()
  {
    return model.tabModel;
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new WsProcessComposite(parent, SWT.NONE);
    // Binding goes through WsProcessModel.bindTo, which makes its own IvySwtBinder and links the
    // name text and radios to their models.
    model.wsProcess.bindTo(ui);
    return ui;
  }
}
