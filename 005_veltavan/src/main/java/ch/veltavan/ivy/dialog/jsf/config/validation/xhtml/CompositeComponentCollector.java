/*
 * Supplies the EL context with the attributes that a composite-component page declares, so that
 * expressions referring to them can be typed. Starting from the given element, it climbs to the
 * document root and looks among the root's direct child elements for an interface element in the
 * composite namespace. Each direct attribute child of that interface becomes an EL property. A
 * property's type comes from its type attribute, else from its method-signature, else it is
 * object. Without an element or an interface, the result is NO_COMPOSITE_COMPONENT.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.configuration.view.MethodSignature;
import ch.veltavan.ivy.dialog.jsf.config.validation.Namespaces;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.CompositeComponent;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.doc.Markdown;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import java.util.List;
import java.util.Optional;

public class CompositeComponentCollector implements ElContextBuilder.CompositeComponentSupplier {

  private final TypeRepository types;
  private final XmlElement element;

  public CompositeComponentCollector(TypeRepository types, XmlElement element) {
    this.types = types;
    this.element = element;
  }

  @Override
  public CompositeComponent get() {
    var htmlElement = htmlElement();
    if (htmlElement == null) {
      return CompositeComponent.NO_COMPOSITE_COMPONENT;
    }
    var ccInterface = findInterface(htmlElement);
    if (ccInterface == null) {
      return CompositeComponent.NO_COMPOSITE_COMPONENT;
    }
    var ccAttributes = findAttributes(ccInterface);
    var properties = ccAttributes.stream()
            .map(this::toProperty)
            .toList();
    return new CompositeComponent(properties);
  }

  private XmlElement htmlElement() {
    var ele = element;
    if (ele == null) {
      return null;
    }
    // The topmost ancestor is used as the html element, whatever its name.
    while (ele.parent() != null) {
      ele = ele.parent();
    }
    return ele;
  }

  private XmlElement findInterface(XmlElement htmlNode) {
    // Only direct children of the root are searched; if several interface elements exist, findAny
    // returns one of them.
    return htmlNode.children().stream()
            .filter(XmlElement.class::isInstance)
            .map(XmlElement.class::cast)
            .filter(CompositeComponentCollector::isInterfaceNode)
            .findAny()
            .orElse(null);
  }

  private static boolean isInterfaceNode(XmlElement element) {
    if ( !"interface".equals(element.localName()) || !isCompositeNamespace(element)) {
      return false;
    }
    return true;
  }

  private static boolean isCompositeNamespace(XmlElement element) {
    var namespace = element.namespaceUri();
    // Elements without a namespace are never composite, which also keeps a null out of isUrn.
    if (namespace == null) {
      return false;
    }
    return Namespaces.FACES_COMPOSITE_COMPONENT.isUrn(namespace);
  }

  private List<XmlElement> findAttributes(XmlElement ccInterface) {
    return ccInterface.children().stream()
            .filter(XmlElement.class::isInstance)
            .map(XmlElement.class::cast)
            .filter(CompositeComponentCollector::isAttributeElement)
            .toList();
  }

  private static boolean isAttributeElement(XmlElement attributeElement) {
    if (!"attribute".equals(attributeElement.localName()) || !isCompositeNamespace(attributeElement)) {
      return false;
    }
    return true;
  }

  private ElType.ElProperty toProperty(XmlElement attributeElement) {
    String name = attributeElement.attributeValue("name");
    var type = resolveType(attributeElement);
    // The documentation always starts with a fixed heading, and a non-blank shortDescription is
    // appended after it.
    var doc = Markdown.create()
            .appendText("Composite Component Attribute");
    var shortDescription = attributeElement.attributeValue("shortDescription");
    if (shortDescription != null && !shortDescription.isBlank()) {
      doc.appendText(shortDescription);
    }
    return new ElType.ElProperty(name, type, false, doc.toMarkdown());
  }

  private ElType resolveType(XmlElement attribute) {
    // Order matters: an attribute with both type and method-signature is typed from type, and
    // method-signature is consulted only when type is missing or blank.
    return resolveTypeFromTypeAttribute(attribute)
            .or(() -> resolveTypeFromMethodSignatureAttribute(attribute))
            .orElse(types.object());
  }

  private Optional<ElType> resolveTypeFromMethodSignatureAttribute(XmlElement attribute) {
    var signature = attribute.attributeValue("method-signature");
    if (signature == null || signature.isBlank()) {
      return Optional.empty();
    }
    var sig = MethodSignature.parse(signature);
    // An unparsable signature is skipped, so the attribute falls back to object.
    if (sig == null) {
      return Optional.empty();
    }
    // An unknown return type yields empty here and becomes object in resolveType.
    return types.findByName(JavaClassName.of(sig.getElType()));
  }

  private Optional<ElType> resolveTypeFromTypeAttribute(XmlElement attribute) {
    var type = attribute.attributeValue("type");
    if (type == null || type.isBlank()) {
      return Optional.empty();
    }
    // An unknown class name yields object here rather than empty, so a present type attribute
    // never falls through to the method-signature.
    return types.findByName(JavaClassName.of(type))
            .or(() -> Optional.of(types.object()));
  }
}
