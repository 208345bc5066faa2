/*
 * Builds the "Result" tab of a start event. It owns a StartResultTabUiModel built from the
 * ResultConfigurator and the parameter options passed in. On UI creation it binds the mapping code
 * through the binder and the parameter table through its own bindTo.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.result;

import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.start.ResultConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class StartResultTab extends AbstractTabUiModelSwtInscription
{
  public final StartResultTabUiModel model;
  private final ParameterTable.ParameterOptions options;

  public StartResultTab(ResultConfigurator configurator, ParameterTable.ParameterOptions options)
  {
    this.model = new StartResultTabUiModel(configurator);
    this.options = options;
  }

  @Override
  public UiTabModel getModel()
  {
    // Returns the model's tab, the parent under which the params and mapping models are
    // registered.
    return this.model.tab;
  }

  @Override
  public String getTabName()
  {
    return "Result";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    StartResultTabComposite ui = new StartResultTabComposite(parent, options);
    binder.bind(this.model.mappingCode).to(ui.mappingTable);
    // The parameter table binds itself to its model rather than going through the IvySwtBinder.
    ui.params.bindTo(this.model.params);
    return ui;
  }
}
