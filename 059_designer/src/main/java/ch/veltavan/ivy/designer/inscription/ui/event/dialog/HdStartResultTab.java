/*
 * Result tab that takes the default result-parameter options and builds its controls on
 * HdStartResultTabComposite, which limits the table to one result parameter.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.dialog;

import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable;
import ch.veltavan.ivy.designer.inscription.ui.event.start.result.StartResultTab;
import ch.veltavan.ivy.process.config.event.start.ResultConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class HdStartResultTab extends StartResultTab
{
  public HdStartResultTab(ResultConfigurator configurator)
  {
    super(configurator, ParameterTable.ParameterOptions.defaultResultParameters());
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new HdStartResultTabComposite(parent);
    // The mapping code goes through the binder, while the parameter list binds itself directly to
    // the model's params.
    binder.bind(model.mappingCode).to(ui.mappingTable);
    ui.params.bindTo(model.params);
    return ui;
  }
}
