/*
 * Builds the "Case" inscription tab. The constructor wraps the configurator in a CaseUiModel.
 * createUiAndBindToModel builds the widget tree, binds the three script editors to the model's
 * name, description and category, and lets the custom fields model bind its own table.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class CaseTab extends AbstractUiModelSwtInscriptionTab<CaseUiModel>
{
	public CaseTab(CaseModifierConfigurator configurator)
	{
		super(new CaseUiModel(configurator));
	}

	@Override
	public String getTabName()
	{
		return "Case";
	}
	
	@Override
	protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
	{
		var ui = new CaseTabComposite(parent);
		binder.bind(model.name).to(ui.nameDescriptionCategory.nameEditor);
		binder.bind(model.description).to(ui.nameDescriptionCategory.descriptionEditor);
		binder.bind(model.category).to(ui.nameDescriptionCategory.categoryEditor);
		model.customFields.bindTo(ui.customFields);
	    // The custom fields section starts expanded only when the model holds something other than
	    // its default list, so a case without custom fields opens collapsed.
	    ui.customFieldsExpander.setExpanded(!model.customFields.isDefault());
	    return ui;
	}

}
