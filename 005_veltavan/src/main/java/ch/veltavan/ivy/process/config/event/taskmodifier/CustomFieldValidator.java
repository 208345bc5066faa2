/*
 * Checks every custom field of a task and records problems in the validation context's result. For
 * each field, the expression is validated against a type chosen from the field's type, and the
 * name must not be blank. The field list comes from a supplier that is read when validate runs, so
 * the checks see the fields as they are at that moment rather than when the validator was built.
 * Both checks for one field share a message text built from the path prefix and the field name.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.error;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class CustomFieldValidator
{

  /**
   * Read once per validate call. Each returned field is checked in list order.
   */
  private final Supplier<List<CustomField>> fields;
  private final IvyScriptInscriptionModel scriptModel;
  private final ProcessValidationContext ctx;
  private final Path where;

  public CustomFieldValidator(Supplier<List<CustomField>> fields,
          IvyScriptInscriptionModel scriptModel,
          ProcessValidationContext ctx, Path path)
  {
    this.fields = fields;
    this.scriptModel = scriptModel;
    this.ctx = ctx;
    this.where = path;
  }

  public void validate()
  {
    fields.get().forEach(this::validateCustomField);
  }

  private void validateCustomField(CustomField customField)
  {
    // The first character of the path prefix is upper-cased to start the sentence, and {0} is left
    // in place for the concrete problem, for example "Name must not be empty".
    var validationText = StringUtils.capitalize(where.prefix()) + " custom field ''" + customField.getName()
            + "'': {0}";
    // Both checks always run, so a blank name does not skip the expression check.
    validateCustomFieldExpression(customField, validationText);
    validateCustomFieldName(customField, validationText);
  }

  private void validateCustomFieldExpression(CustomField customField, String validationText)
  {
    var classRepository = scriptModel.getIvyScriptClassRepository();
    var requiredExpressionType = getRequiredCustomFieldExpressionType(classRepository, customField);
    new IvyScriptInscriptionValidator(ctx, scriptModel)
            .withJson(where.add("customFields", customField.getName()))
            .withValidationText(validationText)
            .withRequiredReturnType(requiredExpressionType)
            .validateExpression(customField.getExpression());
  }

  /**
   * Public and static so the same type mapping can be used outside this validator. NUMBER requires
   * the repository's number class, TIMESTAMP its date-time class, and every other field type a
   * String.
   */
  public static IIvyClass<?> getRequiredCustomFieldExpressionType(IIvyScriptClassRepository classRepository,
          CustomField customField)
  {
    IIvyClass requiredType;
    switch (customField.getType())
    {
      case NUMBER ->
      {
        requiredType = classRepository.getNumberClass();
      }
      case TIMESTAMP ->
      {
        requiredType = classRepository.getDateTimeClass();
      }
      default ->
      {
        requiredType = classRepository.getStringClass();
      }
    }
    return requiredType;
  }

  private void validateCustomFieldName(CustomField customField, String errorText)
  {
    var name = customField.getName();
    // isBlank is true for null, for "" and for whitespace-only text such as "  ".
    if (StringUtils.isBlank(name))
    {
      // The message path is built with the blank name itself, because no other key identifies the
      // field.
      var msg = error(where.add("customFields", name))
              .text(errorText, "Name must not be empty");
      ctx.result().add(msg);
    }
  }

}
