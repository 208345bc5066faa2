/*
 * Chooses the AttributeValidator for one XHTML attribute from its declared EL type and its name.
 * Facelets tags are decided first, by attribute name alone. Otherwise boolean, string, collection
 * and object types each route to their own validator or to a switch on the attribute name, and
 * anything unmatched falls back to DefaultValidator. Each create call builds a new validator
 * instance.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlValidationContext;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;

public class ValidatorFactory {

  private final ElType type;
  private final XmlAttribute attribute;
  private final XhtmlValidationContext documentContext;

  public ValidatorFactory(ElType type, XmlAttribute attribute, XhtmlValidationContext documentContext) {
    this.type = type;
    this.attribute = attribute;
    this.documentContext = documentContext;
  }

  public AttributeValidator create() {
    // Checked before the EL type, so the facelets attributes name, src and template get their own
    // validators whatever type was passed.
    if (FaceletsUtil.isFaceletsTag(attribute))  {
      return resolveUiTagValidator();
    }
    TypeRepository types = documentContext.elTypes();
    // The primitive boolean type and its reference type both use the same validator.
    if (types._boolean().equals(type) || types.booleanRef().equals(type)) {
      return new BooleanValidator();
    }
    if (types.string().equals(type)) {
      return stringValidator();
    }
    if (types.collection().equals(type)) {
      return collectionValidator();
    }
    if (types.object().equals(type)) {
      return objectValidator();
    }
    return new DefaultValidator();
  }

  private AttributeValidator resolveUiTagValidator() {
    return switch (attribute.name()) {
      case "name" -> new FaceletsNameValidator(attribute, documentContext);
      case "src", "template" -> new XhtmlPathValidator(documentContext);
      default -> objectValidator();
    };
  }

  private AttributeValidator stringValidator() {
    return switch (attribute.name()) {
      case "id" -> new UniqueIdValidator(attribute);
      case "for" -> new SearchExpressionValidator(attribute, false, documentContext);
      // The for attribute names a single target, so separators are off; update and process may
      // list several targets separated by spaces or commas.
      case "update", "process" -> new SearchExpressionValidator(attribute, true, documentContext);
      case "converterId" -> new ConverterIdValidator(documentContext.javaIndex());
      case "validatorId" -> new ValidatorIdValidator(documentContext.javaIndex());
      // The type attribute is checked only on elements whose local name is 'attribute', whatever
      // their namespace.
      case "type" -> "attribute".equals(attribute.ownerElement().localName())
              ? new TypeValidator(documentContext.elTypes())
              : new DefaultValidator();
      case "method-signature" ->
              new MethodSignatureValidator(documentContext.elTypes());
      default -> new DefaultValidator();
    };
  }

  private AttributeValidator collectionValidator() {
    return switch (attribute.name()) {
      case "render", "execute" -> new ExecuteRenderValidator(attribute, documentContext);
      default -> new DefaultValidator();
    };
  }

  private AttributeValidator objectValidator() {
    // Names starting with xmlns, which are namespace declarations, get the namespace check.
    return attribute.name().startsWith("xmlns") ? new NamespaceValidator() : new DefaultValidator();
  }
}
