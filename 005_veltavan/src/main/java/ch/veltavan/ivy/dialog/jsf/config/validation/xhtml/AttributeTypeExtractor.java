/*
 * Determines the EL type of an XHTML attribute so that expressions written in it can be checked. A
 * few cases are decided directly: a null attribute is a string, the event element's listener
 * attribute is a method expression, and an attribute with no owner element is an object. In every
 * other case the catalog documentation is searched for a "Type: <qualified name>" entry, which is
 * the format ComponentXsdGenerator writes, and the name is resolved through the type repository.
 * Without such an entry, documentation that mentions method expressions or bindings yields a
 * method expression, and anything else falls back to object.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttributeDocumentationCatalog;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AttributeTypeExtractor {

  public static final String TYPE_PREFIX = "Type:";
  /**
   * Matches "Type:", exactly one whitespace character, then a dotted Java identifier captured as
   * group 1. Matching is case-insensitive, so "type: java.util.List" also matches and yields
   * "java.util.List".
   */
  private static final Pattern pattern = Pattern.compile("Type:\\s((\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)(\\.\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*)", Pattern.CASE_INSENSITIVE);
  private final XmlAttributeDocumentationCatalog documentationCatalog;
  private final TypeRepository types;

  public AttributeTypeExtractor(TypeRepository types, XmlAttributeDocumentationCatalog documentationCatalog) {
    this.types = types;
    this.documentationCatalog = documentationCatalog;
  }

  public ElType extractType(XmlAttribute attr) {
    if (attr == null) {
      return types.string();
    }

    // This is checked before the owner lookup, so this attribute is a method expression even when
    // it has no owner element.
    if (JsfElement.EVENT.attribute("listener").isAttribute(attr)) {
      return types.methodExpression();
    }

    XmlElement ownerElement = attr.ownerElement();
    if (ownerElement == null) {
      return types.object();
    }

    var documentation = documentationCatalog.documentation(attr);
    // typeForName never returns empty, so the method-expression check runs only when the
    // documentation has no Type entry.
    return documentation
            .flatMap(AttributeTypeExtractor::extractTypeFromString)
            .map(this::typeForName)
            .or(() -> documentation
                    .filter(AttributeTypeExtractor::describesMethodExpression)
                    .map(s -> types.methodExpression()))
            .orElse(types.object());
  }

  private static final String METHOD_EXPRESSION_MARKER = "MethodExpression";
  private static final String METHOD_BINDING_MARKER = "MethodBinding";

  private static boolean describesMethodExpression(String documentation) {
    if (!documentation.contains(METHOD_EXPRESSION_MARKER) && !documentation.contains(METHOD_BINDING_MARKER)) {
      return false;
    }
    return true;
  }

  private static Optional<String> extractTypeFromString(String documentation) {
    Matcher matcher = pattern.matcher(documentation);
    if (matcher.find()) {
      return Optional.of(matcher.group(1).trim());
    }
    return Optional.empty();
  }

  private ElType typeForName(String type) {
    return types.findByName(JavaClassName.of(type))
            .orElse(types.object());
  }
}
