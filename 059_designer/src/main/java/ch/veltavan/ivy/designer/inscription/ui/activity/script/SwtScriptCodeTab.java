/*
 * Code tab of a script step. The constructor creates the ScriptCodeUiModel from the shared
 * configurator. Later, createUiAndBindToModel builds the composite and binds the script editor and
 * the execute-as-system check box to that model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.script;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.process.config.activity.script.ScriptConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class SwtScriptCodeTab extends AbstractUiModelSwtInscriptionTab<ScriptCodeUiModel>
  implements UiModelInscriptionTab
{
  /**
   * Holds the composite from the last createUiAndBindToModel call; it stays null until that call.
   */
  private ScriptCodeComposite composite;

  public SwtScriptCodeTab(ScriptConfigurator configurator)
  {
    super(new ScriptCodeUiModel(configurator));
  }

  @Override
  public String getTabName()
  {
    return "Code";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    this.composite = new ScriptCodeComposite(parent);
    binder.bind(model.script).to(composite.scriptEditor);
    binder.bind(model.executeAsSystem).to(composite.executeAsSystemCheckbox);
    return composite;
  }

}
