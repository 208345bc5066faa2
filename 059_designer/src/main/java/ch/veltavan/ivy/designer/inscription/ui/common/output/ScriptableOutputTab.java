/*
 * Provides the Output tab of an inscription editor: a mapping tree with code editor, bound to the
 * output mapping of a ScriptableOutputUiModel. That model's tab model is what getModel hands out.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.output;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class ScriptableOutputTab extends AbstractTabUiModelSwtInscription implements UiModelInscriptionTab
{
  public final ScriptableOutputUiModel model;

  public ScriptableOutputTab(ScriptableOutputConfigurator configurator)
  {
    this.model = new ScriptableOutputUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    return model.tab;
  }

  @Override
  public String getTabName()
  {
    return "Output";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    MappingTreeWithCode ui = createWidget(parent);
    // Sets a 5-pixel margin above and below and on both sides of the widget's fill layout.
    FillLayout layout = ui.getLayout();
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    binder.bind(model.mappingCode).to(ui);
    return ui;
  }

  /**
   * Subclasses can override this to supply a different mapping widget; createUiAndBindToModel then
   * sets margins on the layout it reports and binds it.
   */
  protected MappingTreeWithCode createWidget(Composite parent)
  {
    return IvyInscriptionScript.createMappingTreeTableWithCode(parent);
  }
}
