/*
 * Lists the JSF validators a project can reference: six built-in ones first, then those declared
 * in the project configuration, read through the JavaIndex on each call to all.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation;

import ch.veltavan.ivy.dialog.jsf.config.internal.JsfProjectConfiguration;
import ch.veltavan.ivy.java.config.index.JavaIndex;

import jakarta.faces.validator.BeanValidator;
import jakarta.faces.validator.DoubleRangeValidator;
import jakarta.faces.validator.LengthValidator;
import jakarta.faces.validator.LongRangeValidator;
import jakarta.faces.validator.RegexValidator;
import jakarta.faces.validator.RequiredValidator;

import java.util.ArrayList;
import java.util.List;

public class JsfValidatorRepository implements Repository<JsfValidator> {

  /**
   * Built with the two-argument constructor, so each is ApplicationScoped and managed; names are
   * validator ids, e.g. jakarta.faces.Length for LengthValidator.
   */
  private static final List<JsfValidator> STANDARD_VALIDATORS =
          List.of(new JsfValidator("jakarta.faces.Bean", BeanValidator.class.getName()),
                  new JsfValidator("jakarta.faces.DoubleRange", DoubleRangeValidator.class.getName()),
                  new JsfValidator("jakarta.faces.Length", LengthValidator.class.getName()),
                  new JsfValidator("jakarta.faces.LongRange", LongRangeValidator.class.getName()),
                  new JsfValidator("jakarta.faces.RegularExpression", RegexValidator.class.getName()),
                  new JsfValidator("jakarta.faces.Required", RequiredValidator.class.getName()));
  private final JavaIndex javaIndex;

  public JsfValidatorRepository(JavaIndex javaIndex) {
    this.javaIndex = javaIndex;
  }

  public static JsfValidatorRepository forIndex(JavaIndex javaIndex) {
    return new JsfValidatorRepository(javaIndex);
  }

  @Override
  public List<JsfValidator> all() {
    // Copies the static list so it stays unchanged; project entries with an id already present are
    // added again, not merged.
    var validators = new ArrayList<JsfValidator>(STANDARD_VALIDATORS);
    validators.addAll(getProjectValidators());
    return List.copyOf(validators);
  }

  private List<JsfValidator> getProjectValidators() {
    // Each call builds a new configuration and maps every declared validator's id, class, scope
    // and managed flag.
    var config = new JsfProjectConfiguration(javaIndex);
    return config.declaredFacesValidators()
            .map(v -> new JsfValidator(v.getValidatorId(), v.getValidatorClass(), v.getScope(), v.isManaged()))
            .toList();
  }
}
