/*
 * Output tab of a script step. It owns an OutputScriptUiModel built from the shared configurator.
 * When the tab UI is created, it builds the output composite and binds the mapping model to that
 * composite's tree table.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.script;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.activity.script.ScriptConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class SwtOutputScriptTab extends AbstractUiModelSwtInscriptionTab<OutputScriptUiModel>
{
  public SwtOutputScriptTab(ScriptConfigurator configurator)
  {
    super(new OutputScriptUiModel(configurator));
  }

  @Override
  public String getTabName()
  {
    return "Output";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {

    OutputScriptComposite ui = new OutputScriptComposite(parent);
    binder.bind(model.outputMapping).to(ui.outputMapping);

    return ui;
  }
}
