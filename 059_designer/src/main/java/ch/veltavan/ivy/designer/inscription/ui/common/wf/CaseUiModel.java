/*
 * Maps a CaseModifier's case configuration onto editable UI models. Name, description and category
 * are script editor models whose getter and setter pairs read model.getCaseConfig() and store the
 * config returned by its setter through setCaseConfig. Custom fields get a CustomFieldsModel. All
 * validators run through one shared UiModelValidation that creates a CaseModifierValidator per
 * validation. The four child models are added to tab in display order.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierValidator;
import ch.veltavan.ivy.process.model.element.CaseModifier;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ui.model.validation.ValidationState;

public class CaseUiModel extends UiModel<CaseModifier, CaseModifierConfigurator>
{
	public final UiScriptEditorModel name;
	public final UiScriptEditorModel description;
	public final UiScriptEditorModel category;
	public final CustomFieldsModel customFields;
  private final UiModelValidation<CaseModifierValidator> modelValidation;

  CaseUiModel(CaseModifierConfigurator configurator)
	{
		super(configurator);
    modelValidation = new UiModelValidation<>(result -> new CaseModifierValidator(configurator, result));
		this.name = create().macroExpressionEditor(this::getName, this::setName, configurator.scriptModel)
		        .withValidator(this::validateName);
		this.description = create().macroExpressionEditor(this::getDescription, this::setDescription, configurator.scriptModel)
		        .withValidator(this::validateDescription);
		// Category uses a plain macro editor over the raw path string rather than a
		// MacroExpression; setCategory wraps the edited text in a new CategoryPath.
		this.category = create().macroEditor(this::getCategory, this::setCategory, configurator.scriptModel)
		        .withValidator(this::validateCategory);
		this.customFields = new CustomFieldsModel(model, configurator, modelValidation);
		tab.addChild(name).addChild(description).addChild(category).addChild(customFields);
	}

	private MacroExpression getName()
  {
    return model.getCaseConfig().getName();
  }

	private void setName(MacroExpression name)
  {
    // Only the raw macro text of the edited expression is stored in the case config.
    model.setCaseConfig(model.getCaseConfig().setName(name.getRawMacro()));
  }

	private ValidationState validateName()
	{
		return modelValidation.validateWith(CaseModifierValidator::validateName);
	}

  private MacroExpression getDescription()
  {
    return model.getCaseConfig().getDescription();
  }

	private void setDescription(MacroExpression description)
  {
    model.setCaseConfig(model.getCaseConfig().setDescription(description.getRawMacro()));
  }

  private ValidationState validateDescription()
  {
    return modelValidation.validateWith(CaseModifierValidator::validateDescription);
  }

	private String getCategory()
  {
    // Returns the category path's raw string, which is the same form setCategory accepts back.
    return model.getCaseConfig().getCategoryPath().getRawPath();
  }

	private void setCategory(String category)
  {
    model.setCaseConfig(model.getCaseConfig().setCategoryPath(new CategoryPath(category)));
  }

  private ValidationState validateCategory()
  {
    return modelValidation.validateWith(CaseModifierValidator::validateCategory);
  }
}
