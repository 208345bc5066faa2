/*
 * Walks every document root depth-first, checking the attributes of each element and the EL
 * expressions found in text nodes, and gathers each problem as an XhtmlValidationResult tied to a
 * text range. For each element, disabled-validator names from its line are merged with the
 * file-wide set. The name "all" skips that element's attribute checks, but its children are still
 * visited. An attribute value without EL goes to a validator built by ValidatorFactory, and an EL
 * value goes to an ElValidator. Text EL is checked against the string type and reported with
 * false, while attribute results are reported with true.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElExpression;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElMethodArgumentsValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator.DisabledValidatorCollector;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator.ValidatorFactory;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElementCatalog;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlText;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.expander.TextWithPosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * <p>Validates EL expressions and attribute values contained in the current document model.</p>
 *
 * <p>Each problem found is wrapped into an {@link XhtmlValidationResult}
 * together with the text range it belongs to.</p>
 */
public class ElValidationCollector {

  private final XhtmlValidationContext elValidationContext;
  private final AttributeTypeExtractor typeExtractor;
  private final ElMethodArgumentsValidator methodValidator;
  /**
   * Disabled-validator names for the whole file; added into each element's own set and never
   * modified here.
   */
  private final Set<String> fileDisabledValidators;
  private final XmlElementCatalog elementCatalog;

  public ElValidationCollector(XhtmlValidationContext elValidationContext, AttributeTypeExtractor typeExtractor, ElMethodArgumentsValidator methodValidator, Set<String> fileDisabledValidators, XmlElementCatalog elementCatalog) {
    this.elValidationContext = elValidationContext;
    this.typeExtractor = typeExtractor;
    this.methodValidator = methodValidator;
    this.fileDisabledValidators = fileDisabledValidators;
    this.elementCatalog = elementCatalog;
  }

  /**
   * Builds a new list on each call; it stays empty when there are no roots.
   */
  public List<XhtmlValidationResult> collect() {
    List<XhtmlValidationResult> results = new ArrayList<XhtmlValidationResult>();
    for (XmlNode root : elValidationContext.documentRoots()) {
      validateNode(root, results);
    }
    return results;
  }

  /**
   * Only XmlElement and XmlText nodes are checked; any other node kind adds nothing.
   */
  private void validateNode(XmlNode root, List<XhtmlValidationResult> results) {
    if (root instanceof XmlElement element) {
      validateElement(element, results);
    }
    if (root instanceof XmlText text) {
      validateText(text, results);
    }
  }

  private void validateElement(XmlElement element, List<XhtmlValidationResult> results) {
    // Copies into a fresh HashSet so that addAll changes neither the collected line set nor the
    // shared file set; each child rebuilds its own set, so a line-level "all" does not carry over
    // to children.
    Set<String> disabledValidators = new HashSet<>(DisabledValidatorCollector.collectLine(element));
    disabledValidators.addAll(fileDisabledValidators);

    if (element.hasAttributes() && !disabledValidators.contains("all")) {
      // The EL context is resolved once per element and shared by all of its attributes.
      ElContext context = elValidationContext.elContextFor(element);
      for (XmlAttribute attr : element.attributes()) {
        validateAttribute(attr, context, disabledValidators, results);
      }
    }

    for (XmlNode child : element.children()) {
      validateNode(child, results);
    }
  }

  private void validateText(XmlText text, List<XhtmlValidationResult> results) {
    String txt = text.content();

    ElExtractor extractor = new ElExtractor(new TextWithPosition(txt));
    var el = extractor.extractNext();
    while (el.isPresent()) {
      var extracted = el.get();

      // Context comes from the text's parent element and is looked up again for each extracted
      // expression.
      ElContext context = elValidationContext.elContextFor(text.parent());

      List<ValidationResult> validationResults =
        validatorFor(context).validate(ElExpression.of(extracted.extracted()), context.types().string());

      if (!validationResults.isEmpty()) {
        // The range is computed only when problems exist, from the extracted position and length,
        // so it covers just that expression rather than the whole text.
        ProjectValidatorResult.TextRange range = text.rangeOf(extracted.position(), extracted.extracted().length());
        validationResults.forEach(result -> results.add(XhtmlValidationResult.of(result, range, false)));
      }

      // check next extraction if there are some
      el = extractor.extractNext();
    }
  }

  /**
   * Checks run in order: unknown attributes are skipped, then null values, then the value is
   * routed by whether it contains any EL.
   */
  private void validateAttribute(XmlAttribute attr, ElContext context, Set<String> disabledValidators,
      List<XhtmlValidationResult> results) {
    if (isUnknownAttribute(attr)) {
      return;
    }

    String value = attr.value();
    if (value == null) {
      return;
    }

    ElType expectedType = typeExtractor.extractType(attr);
    // Only the presence of a first EL match is tested; the EL branch then validates the entire
    // value as one expression, not only the extracted part.
    Optional<ElExtractor.ExtractedText> el = new ElExtractor(new TextWithPosition(value)).extractNext();

    // Both branches report against the full attribute value range.
    var range = attr.valueRange();
    if (el.isEmpty()) {
      // non EL
      List<ValidationResult> messages = new ValidatorFactory(expectedType, attr, elValidationContext).create().validate(value, disabledValidators);

      messages.forEach(msg -> results.add(XhtmlValidationResult.of(msg, range, true)));
    }
    else {
      // EL

      if (disabledValidators.contains("el-validator")) {
        // "el-validator" suppresses only the EL check; non-EL values still reach ValidatorFactory,
        // which receives the disabled set itself.
        return;
      }
      List<ValidationResult> validationResults =
        validatorFor(context).validate(ElExpression.of(value), expectedType);
      validationResults.forEach(result -> results.add(XhtmlValidationResult.of(result, range, true)));
    }
  }

  /**
   * Null or blank names and namespace declarations such as "xmlns" or "xmlns:h" count as known;
   * any other name must be listed in the catalog for its owner element.
   */
  private boolean isUnknownAttribute(XmlAttribute attribute) {
    String attributeName = attribute.name();
    if (attributeName == null || attributeName.isBlank()) {
      return false;
    }
    else if ("xmlns".equals(attributeName) || attributeName.startsWith("xmlns:")) {
      return false;
    }
    return !elementCatalog.hasAttribute(attribute.ownerElement(), attributeName);
  }

  /**
   * A new ElValidator is created per call, combining the given context with the shared
   * method-arguments validator.
   */
  private ElValidator validatorFor(ElContext context) {
    return ElValidator.of(context, methodValidator);
  }
}
