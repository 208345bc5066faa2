/*
 * Validates the case settings read from a case-modifier configurator and reports into the given
 * process validation context. Each check builds its own IvyScriptInscriptionValidator over the
 * configurator's script model, tagged with a path under "case" and a label that prefixes its
 * messages. validate runs name, description, category and custom fields in that order, and each
 * step can also be called on its own.
 */
package ch.veltavan.ivy.process.config.element.casemodifier;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.CustomFieldValidator;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import org.apache.commons.lang3.StringUtils;

public class CaseModifierValidator {
  
  private static final ProjectValidatorResult.Path CAZE = ProjectValidatorResult.Path.of("case");
  private final CaseModifierConfigurator configurator;
  private final ProcessValidationContext ctx;
  
  public CaseModifierValidator(CaseModifierConfigurator configurator, ProcessValidationContext ctx) {
    this.configurator = configurator;
    this.ctx = ctx;
  }
  
  public void validate() {
    this.validateName();
    this.validateDescription();
    this.validateCategory();
    this.validateCustomFields();
  }

  public void validateName() {
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(CAZE.add("name"))
            .withValidationText("Case name: {0}")
            .validateScriptsInMacro(configurator.getCaseConfig().name());
  }

  public void validateDescription() {
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(CAZE.add("description"))
            .withValidationText("Case description: {0}")
            .validateScriptsInMacro(configurator.getCaseConfig().description());
  }

  public void validateCategory() {
    // The category is checked twice on the same raw path string: first for the scripts embedded in
    // the macro, then for whether its text forms a valid CategoryPath.
    String categoryPath = configurator.getCaseConfig().category().getRawPath();
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(CAZE.add("category"))
            .withValidationText("Case category: {0}")
            .validateScriptsInMacro(categoryPath)
            .validateMacroStringFormat(categoryPath,
                    "X",
                    category -> new CategoryPath(category).isValid(),
                    "The category path is not valid");
  }

  public void validateCustomFields() {
    // The supplier defers reading the custom fields until CustomFieldValidator asks for them.
    new CustomFieldValidator(() -> configurator.getCaseConfig().customFields(),
            configurator.scriptModel, ctx, CAZE).validate();
  }

  public static boolean isCustomFieldNameValid(CustomField customField) {
    // Null, empty and whitespace-only names all count as invalid.
    return StringUtils.isNotBlank(customField.getName());
  }
}
