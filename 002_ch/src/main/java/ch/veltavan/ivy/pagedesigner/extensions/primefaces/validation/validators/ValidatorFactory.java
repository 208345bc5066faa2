/*
 * Builds the list of validators for a UIComponent from the rule annotations on its class. Each
 * supported annotation type maps to a validator class, which is created by reflection through a
 * constructor that takes that annotation. Annotation types named in the class's Or annotation are
 * kept out of the main list and grouped into a single OrValidator instead. The returned list, and
 * the group inside the OrValidator, are both ordered by validation level, highest enum ordinal
 * first.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.AttributeBoundary;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Or;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredAttributes;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredChildren;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredParent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * Check if an UIComponent has the annotation to validate based on the given rule annotation by {@link IValidator}
 *
 */
@SuppressWarnings("restriction")
public final class ValidatorFactory {

  private ValidatorFactory() {
  }

  private static class ValidationLevelComparator implements Comparator<IValidator> {

    @Override
    public int compare(IValidator validator1, IValidator validator2) {
      // Compares by the enum ordinal of the level, e.g. ordinals 0 and 2 give -2, so after
      // reverseOrder the validator with ordinal 2 comes first.
      return validator1.getValidationLevel().ordinal() - validator2.getValidationLevel().ordinal();
    }
  }

  /**
   * Filled once in the static block and only read afterwards; HashMap iteration order is
   * unspecified, so validators with equal levels keep that order through the stable sort.
   */
  private static final Map<Class<? extends Annotation>, Class<? extends IValidator>> VALIDATORS_MAP;
  static {
    VALIDATORS_MAP = new HashMap<>();
    VALIDATORS_MAP.put(NotEmpty.class, NotEmptyValidator.class);
    VALIDATORS_MAP.put(RequiredAttributes.class, RequiredAttributesValidator.class);
    VALIDATORS_MAP.put(AttributeBoundary.class, AttributeBoundaryValidator.class);
    VALIDATORS_MAP.put(RequiredParent.class, RequiredParentValidator.class);
    VALIDATORS_MAP.put(RequiredChildren.class, RequiredChildrenValidator.class);
    VALIDATORS_MAP.put(CorrectBinding.class, CorrectBindingValidator.class);
  }

  /**
   * @param component The UIComponent that will be validated
   * @return A list of validator
   */
  public static List<IValidator> createValidators(UIComponent component) {
    // Computed first so that the loop below can skip every annotation type that belongs to the Or
    // group.
    List<Class<? extends Annotation>> combineAnnotationsList = getOrCombineAnotations(component);
    List<IValidator> validators = new ArrayList<>();
    // Check each annotation if the given UIComponent has it or not and then create the corresponding validator
    for(Map.Entry<Class<? extends Annotation>, Class<? extends IValidator>> entry : VALIDATORS_MAP.entrySet()) {
      Class<? extends Annotation> annoClass = entry.getKey();
      Annotation annotation = component.getClass().getAnnotation(annoClass);
      // An annotation missing from the class, or one grouped under Or, gets no stand-alone
      // validator.
      if(annotation == null || combineAnnotationsList.contains(annoClass)) {
        continue;
      }
      IValidator validator = createValidator(annotation, annoClass, entry.getValue());
      // createValidator returns null when reflection fails, so such a validator is dropped without
      // notice.
      if (validator != null) {
        validators.add(validator);
      }
    }

    // Appended after the loop; the sort below then places it by whatever level the OrValidator
    // reports.
    IValidator orValidator = createOrValidator(component, combineAnnotationsList);
    if (orValidator != null) {
      validators.add(orValidator);
    }
    // Sort descending order
    Collections.sort(validators, Collections.reverseOrder(new ValidationLevelComparator()));

    return validators;
  }

  private static IValidator createOrValidator(UIComponent component, List<Class<? extends Annotation>> combineAnnoList) {
    List<IValidator> validatorList = new ArrayList<>();
    // Only group members actually present on the component class are instantiated; absent ones are
    // skipped.
    for (Class<? extends Annotation> anno : combineAnnoList) {
      Annotation factorAnno = component.getClass().getAnnotation(anno);
      if (factorAnno != null) {
        IValidator validator = createValidator(factorAnno, anno, VALIDATORS_MAP.get(anno));
        validatorList.add(validator);
      }
    }
    if (!validatorList.isEmpty()) {
      Collections.sort(validatorList, Collections.reverseOrder(new ValidationLevelComparator()));
      return new OrValidator(validatorList);
    }
    return null;
  }

  private static List<Class<? extends Annotation>> getOrCombineAnotations(UIComponent component) {
    Or[] orAnno = component.getClass().getAnnotationsByType(Or.class);
    // Only the first Or annotation is read; without one the empty list leaves every mapped
    // annotation stand-alone.
    return (orAnno.length > 0) ? Arrays.asList(orAnno[0].value()) : Collections.emptyList();
  }

  private static IValidator createValidator(Annotation annotation, Class<? extends Annotation> annoClass,
          Class<? extends IValidator> validatorClass) {
    try {
      // Needs a public constructor whose single parameter is exactly the annotation type, as
      // RequiredParentValidator has; any reflective failure yields null.
      Constructor<? extends IValidator> constructor = validatorClass.getConstructor(annoClass);
      return constructor.newInstance(annotation);
    } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
            | IllegalArgumentException | InvocationTargetException e) {
      return null;
    }
  }
}
