/*
 * Checks a converter id against the converters found in the Java index, then reports whether the
 * id is missing, unmanaged or lacking a CDI scope. Each warning spans the whole value.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.JsfConverter;
import ch.veltavan.ivy.dialog.jsf.config.validation.JsfConverterRepository;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public class ConverterIdValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("converter-id-validator");
  public static final String MSG_TEMPLATE = "Converter '%s' not found";
  public static final String MSG_TEMPLATE_SCOPE_MISSING = "Converter '%s' found, but it has no CDI scope defined";
  public static final String MSG_TEMPLATE_NOT_MANAGED = "Converter '%s' found, but it misses the managed = true parameter";

  private final List<String> cdiReadyConverterIds;
  private final List<JsfConverter> converters;

  /**
   * Converters are loaded once, at construction, and both lists are fixed for the lifetime of this
   * instance.
   */
  public ConverterIdValidator(JavaIndex javaIndex) {
    this.converters = JsfConverterRepository.forIndex(javaIndex).all();
    this.cdiReadyConverterIds = converters.stream()
            .filter(JsfConverter::isCdiReady)
            .map(JsfConverter::name)
            .toList();
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    // Any converter with this name that is CDI ready is enough to accept the value, even if other
    // converters share the name.
    if (cdiReadyConverterIds.contains(value)) {
      return List.of();
    }
    // if converter with value is present, but not CDI ready, warn user
    Optional<JsfConverter> converter = converters.stream().filter(c -> c.name().equals(value)).findAny();
    if (converter.isPresent()) {
      // The managed flag is tested first, so a converter that is unmanaged and also has no scope
      // gets the not-managed message, not the scope message.
      if (!converter.get().managed()) {
        return List.of(new ValidationResult(ProjectValidatorResult.Message.warn(0, value.length()).text(MSG_TEMPLATE_NOT_MANAGED.formatted(value)),
                VALIDATOR_ID, null, VALIDATOR_ID.code()));
      }
      return List.of(new ValidationResult(ProjectValidatorResult.Message.warn(0, value.length()).text(MSG_TEMPLATE_SCOPE_MISSING.formatted(value)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }

    // No converter carries this name at all.
    return List.of(new ValidationResult(ProjectValidatorResult.Message.warn(0, value.length()).text(MSG_TEMPLATE.formatted(value)),
            VALIDATOR_ID, null, VALIDATOR_ID.code()));
  }

}
