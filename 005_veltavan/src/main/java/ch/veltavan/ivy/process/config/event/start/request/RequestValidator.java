/*
 * Validates the request section of a RequestStart. Name, description, category and custom fields
 * are checked as macros with scripts against the configurator's script model. The permission
 * settings are checked last, through ProtectedElementValidator. Every error goes to the context's
 * result at a path under "request", with the sub paths name, description, category and
 * customFields.
 */
package ch.veltavan.ivy.process.config.event.start.request;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedElementValidator;
import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import org.apache.commons.lang3.StringUtils;

public class RequestValidator
{
  private final RequestModifierConfigurator configurator;
  private final ProcessValidationContext ctx;

  protected static final ProjectValidatorResult.Path LOCATION = ProjectValidatorResult.Path.of("request");

  public RequestValidator(RequestModifierConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateName();
    validateDescription();
    validateCategory();
    validateCustomFields();
    // Runs after all request field checks. It reports under "permission" paths, not under
    // LOCATION.
    new ProtectedElementValidator(configurator.permission, ctx).validate();
  }

  public void validateName()
  {
    // Name and description must evaluate to a String. The category and custom field checks set no
    // required return type.
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(LOCATION.add("name"))
            .withRequiredReturnType(IIvyScriptClassRepository::getStringClass)
            .withValidationText("Request name: {0}")
            .validateScriptsInMacro(configurator.getElement().getRequest().name());
  }

  public void validateDescription()
  {
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(LOCATION.add("description"))
            .withRequiredReturnType(IIvyScriptClassRepository::getStringClass)
            .withValidationText("Request description: {0}")
            .validateScriptsInMacro(configurator.getElement().getRequest().description());
  }

  public void validateCategory()
  {
    // The raw path is checked twice: first for the scripts it contains, then for its format with
    // CategoryPath.isValid. A failed format check reports "The category path is not valid".
    var categoryPath = configurator.getElement().getRequest().category().getRawPath();

    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(LOCATION.add("category"))
            .withValidationText("Request category: {0}")
            .validateScriptsInMacro(categoryPath)
            .validateMacroStringFormat(categoryPath, "X", category -> new CategoryPath(category).isValid(),
                    "The category path is not valid");
  }

  public void validateCustomFields()
  {
    // Fields are checked in list order, each one's name before its value.
    configurator.getElement().getRequest().customFields().forEach(this::validateCustomField);
  }

  private void validateCustomField(StartCustomField field)
  {
    validateCustomFieldName(field);
    validateCustomFieldValue(field);
  }

  public void validateCustomFieldName(StartCustomField customField)
  {
    if (!isCustomFieldNameValid(customField))
    {
      // The field name is appended to the path only when it is not blank. Example: a name of "  "
      // reports at the plain customFields path.
      var location = StringUtils.isNotBlank(customField.getName()) ? LOCATION.add("customFields", customField.getName()) : LOCATION.add("customFields");
      var msg = ProjectValidatorResult.Message.error(location)
              .text("Request start custom field name must not be empty");
      ctx.result().add(msg);
    }
  }

  public static boolean isCustomFieldNameValid(StartCustomField customField)
  {
    // Blank covers null, empty and whitespace-only names, following StringUtils.isNotBlank.
    return StringUtils.isNotBlank(customField.getName());
  }

  private void validateCustomFieldValue(StartCustomField field)
  {
    // Runs for every field, including one whose name failed the blank check.
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(LOCATION.add("customFields", field.getName()))
            .withValidationText("Request start custom field ''"+field.getName()+"'': {0}")
            .validateScriptsInMacro(field.getValue());
  }
}
