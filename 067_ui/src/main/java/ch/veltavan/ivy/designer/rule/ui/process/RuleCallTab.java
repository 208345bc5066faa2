/*
 * Supplies the "Call" inscription tab for a rule activity. Creating its UI builds a
 * RuleCallComposite and binds the namespace, data object and create-file properties of the
 * RuleCallUiModel to the matching widgets.
 */
package ch.veltavan.ivy.designer.rule.ui.process;

import ch.veltavan.ivy.designer.inscription.ui.masks.fw.IInscriptionEditorTab;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class RuleCallTab extends AbstractUiModelSwtInscriptionTab<RuleCallUiModel> implements IInscriptionEditorTab 
{

  public RuleCallTab(RuleCallUiModel model)
  {
    super(model);
  }

  @Override
  public String getTabName()
  {
    return "Call";
  }

  RuleCallUiModel getRequestTabUiModel()
  {
    return model;
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    // The composite's widgets exist only after this constructor returns, so the bindings below
    // must come after it.
    RuleCallComposite composite = new RuleCallComposite(parent);
    binder.bind(model.namespace).to(composite.namespaceCombo);
    binder.bind(model.dataObject).to(composite.dataObject);
    binder.bind(model.createRuleFile).to(composite.createButton);
    return composite;
  }
}
