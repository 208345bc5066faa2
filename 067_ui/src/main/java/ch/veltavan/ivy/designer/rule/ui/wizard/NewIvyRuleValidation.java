/*
 * Validates a NewIvyRuleInformation by reflection. Its declared fields are sorted by WithPriority.
 * For each field, every annotation whose type is itself annotated with ValidateBy becomes a
 * validator instance, which is applied to the field's value. Checking stops at the first
 * annotation that yields messages and at the first field that has any, so the result holds the
 * messages of at most one validator.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard;

import ch.veltavan.ivy.designer.rule.ui.wizard.validator.AbstractValidator;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.Alias;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.ValidateBy;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.WithPriority;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator;
import ch.veltavan.log.Logger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

public class NewIvyRuleValidation {
  public static enum ValidationLevel {
    Error, Warning;
  }

  private static final Logger LOGGER = Logger.getLogger(NewIvyRuleValidation.class);

  public WizardPageValidator.ValidationResult validate(NewIvyRuleInformation information)
  {
    WizardPageValidator.ValidationResult result = new WizardPageValidator.ValidationResult();
    // getDeclaredFields returns a new array on each call, so sorting it in place does not affect
    // later calls.
    Field[] fields = NewIvyRuleInformation.class.getDeclaredFields();
    reorderByPriority(fields);
    for(Field field : fields) {
      validate(result, information, field);
      // Any message, error or warning, stops the loop, so lower-priority fields are not checked.
      if (result.hasMessages()) {
        break;
      }
    }
    return result;
  }

  private void validate(WizardPageValidator.ValidationResult result, NewIvyRuleInformation input, Field field)
  {
    // The Alias value, or the field name when there is no Alias, is passed to each validator's
    // constructor.
    String alias = field.getName();
    Alias aliasType = field.getAnnotation(Alias.class);
    if(aliasType != null) {
      alias = aliasType.value();
    }
    for(Annotation annotation : field.getAnnotations()) {
      AbstractValidator validator = getValidator(alias, annotation);
      if (validator != null) {
        // The value is read only once a validator exists, so fields without a validator
        // annotation, such as type, are never read.
        Object fieldValue = getValue(input, field);
        WizardPageValidator.ValidationResult validationResult = validator.valilate(fieldValue);
        if(validationResult != null && validationResult.hasMessages()) {
          result.errors.addAll(validationResult.errors);
          result.warnings.addAll(validationResult.warnings);
          break;
        }
      }
    }
  }

  /**
   * If access fails, the value stays null and is validated as null.
   */
  private Object getValue(NewIvyRuleInformation input, Field field) {
    Object fieldValue = null;
    try {
      field.setAccessible(true);
      fieldValue = field.get(input);
      field.setAccessible(false);
    } catch (IllegalArgumentException | IllegalAccessException e) {
      // no result without access
    }
    return fieldValue;
  }

  protected AbstractValidator getValidator(String alias, Annotation annotation)
  {
    ValidateBy validateType = annotation.annotationType().getAnnotation(ValidateBy.class);
    try {
      if(validateType==null){
        // Annotations without ValidateBy produce no validator, and the caller skips them.
        return null;
      }
      Class<? extends AbstractValidator> validator = validateType.value();
      // The validator class needs a public constructor that takes the alias and the exact
      // annotation type. Otherwise the exception is logged and this annotation is skipped.
      Constructor<? extends AbstractValidator> creator = validator
              .getConstructor(String.class, annotation.annotationType());
      return creator.newInstance(alias, annotation);
    } catch (Exception e) {
      LOGGER.error(e.getMessage());
      return null;
    }
  }

  private void reorderByPriority(Field[] fields)
  {
    // Fields without WithPriority sort last with Integer.MAX_VALUE. For example, type sorts after
    // rulePath, which has priority 5.
    Arrays.sort(fields, (a,b) -> {
      WithPriority priorityA = a.getAnnotation(WithPriority.class);
      int orderA = priorityA==null ? Integer.MAX_VALUE : priorityA.value();
      WithPriority priorityB = b.getAnnotation(WithPriority.class);
      int orderB = priorityB==null ? Integer.MAX_VALUE : priorityB.value();
      return orderA - orderB;
    });
  }

}
