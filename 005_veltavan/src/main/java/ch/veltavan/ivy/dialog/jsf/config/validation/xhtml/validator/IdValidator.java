/*
 * Checks that an id referenced from an attribute resolves to an element in the current XHTML
 * document or in a file pulled in through facelets template or src attributes. The id is split
 * into parts and a start set of elements is chosen. Each part is then searched in turn, descending
 * into a naming container whenever a part names one. Lookups run only when the context has a
 * dialog, and a miss yields one warning spanning the whole value.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.Id;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfAttribute;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfElement;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlPathResolver;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlValidationContext;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.util.io.resource.FileResource;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class IdValidator implements AttributeValidator {

  public static final String MSG_TEMPLATE = "Id '%s' is unknown";
  private final XmlAttribute attribute;
  private final XhtmlValidationContext documentContext;

  public IdValidator(XmlAttribute attribute, XhtmlValidationContext documentContext) {
    this.attribute = attribute;
    this.documentContext = documentContext;
  }

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("id-validator");

  /**
   * Values of these attributes, wherever they occur in the document, name the files whose root
   * elements are searched too.
   */
  private final JsfAttribute FACELETS_COMPOSITION_TEMPLATE = JsfElement.COMPOSITION.attribute("template");
  private final JsfAttribute FACELETS_DECORATE_TEMPLATE = JsfElement.DECORATE.attribute("template");
  private final JsfAttribute FACELETS_INCLUDE_SRC = JsfElement.INCLUDE.attribute("src");

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    if (documentContext.hasDialog() && !idExists(value, attribute.ownerDocument())) {
      return List.of(
              new ValidationResult(
                      ProjectValidatorResult.Message.warn(0, value.length())
                              .text(MSG_TEMPLATE.formatted(value)),
                      VALIDATOR_ID, null, VALIDATOR_ID.code()
              )
      );
    }
    return List.of();
  }

  /**
   * Checks if the id exists in the given document or in one of the referenced documents of the
   * template-/src-attributes.
   *
   * @param input    the id to be checked
   * @param document the document to be checked
   * @return true, if the id exists, otherwise false
   */
  private boolean idExists(String input, XmlDocument document) {
    Id id = new Id(input);
    if (id.isEmpty()) {
      return false;
    }
    if (id.isRoot()) {
      return false;
    }

    List<Id> parts = id.splitBySeparator();
    boolean absolute = id.isAbsolute();
    // An absolute id starts at the document root and skips its first part, both in the empty-part
    // check and in the search.
    int start = absolute ? 1 : 0;

    for (int i = start; i < parts.size(); i++) {
      if (parts.get(i).isEmpty()) {
        return false;
      }
    }

    List<XmlElement> container = new ArrayList<>();
    // A relative id starts at the nearest ancestor naming container whose id equals the first
    // part, or else at the topmost ancestor. Referenced files are searched one level deep, since
    // their own references are not followed.
    container.add(absolute ? document.documentElement() : getNamingContainerByIdOrRoot(attribute.ownerElement(), parts.getFirst()));
    container.addAll(referencedFiles(document.documentElement()));

    // When type of entry is scalar, the id is not valid anymore.
    for (int i = start; i < parts.size(); i++) {
      // Example: for "form:name" inside a naming container with id "form", the first pass matches
      // that container and yields its child elements, and the second pass looks for "name" among
      // them and their descendants.
      container = findEntry(container, parts.get(i));
      if (container == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Depth-first search in which the first element with a matching id decides the result. Children
   * are pushed to the head, so later siblings are visited first and duplicate ids resolve by this
   * order. Non-matching naming containers are searched through as well. The method returns the
   * container's element children, an empty list for a matching non-container (further parts then
   * fail, a last part still succeeds), or null when nothing matches.
   */
  private List<XmlElement> findEntry(List<XmlElement> elements, Id id) {
    Deque<XmlElement> stack = new ArrayDeque<>(elements);
    while (!stack.isEmpty()) {
      XmlElement current = stack.pop();

      if (equalsId(current, id) && isJsfNamingContainer(current)) {
        return current.children().stream()
                .filter(XmlElement.class::isInstance)
                .map(XmlElement.class::cast)
                .toList();
      } else if (equalsId(current, id)) {
        return List.of();
      } else {
        for (XmlNode child : current.children()) {
          if (child instanceof XmlElement e) {
            stack.push(e);
          }
        }
      }
    }
    return null;
  }

  private List<XmlElement> referencedFiles(XmlElement container) {
    Map<JsfAttribute, List<String>> extractedData = new DOMAttributeExtractor(
            container,
            List.of(FACELETS_COMPOSITION_TEMPLATE, FACELETS_DECORATE_TEMPLATE, FACELETS_INCLUDE_SRC))
            .extract();

    return extractedData.values().stream()
            .flatMap(list -> list.stream().map(this::parseFileToDOM))
            .flatMap(Optional::stream)
            .toList();
  }

  private Optional<XmlElement> parseFileToDOM(String path) {
    // Any exception from resolving the path against the project and current file, from the get
    // call or from parsing makes the reference count as absent instead of being reported.
    try {
      FileResource fileResource = new XhtmlPathResolver(path, documentContext.project(), documentContext.filePath())
              .resolve()
              .get();
      XmlDocument document = documentContext.xmlParser().parse(fileResource);
      return Optional.of(document.documentElement());
    } catch (Exception e) {
      return Optional.empty();
    }
  }

  private boolean equalsId(XmlElement element, Id id) {
    // Exact, case-sensitive match against the id attribute; elements without one never match.
    if (!element.hasAttribute("id") || !id.toString().equals(element.attributeValue("id"))) {
      return false;
    }
    return true;
  }

  /**
   * Returns the topmost ancestor when no naming container with this id lies on the path up.
   */
  private XmlElement getNamingContainerByIdOrRoot(XmlElement element, Id id) {
    if (isJsfNamingContainer(element) && equalsId(element, id)) {
      return element;
    }

    XmlElement parent = element.parent();
    if (parent != null) {
      return getNamingContainerByIdOrRoot(parent, id);
    }

    return element;
  }
  
  private boolean isJsfNamingContainer(XmlElement element) {
    if (element.namespaceUri() == null) {
      return false;
    }
    // The fully qualified name avoids a clash with the imported JsfElement of the same simple
    // name.
    return ch.veltavan.ivy.dialog.jsf.config.validation.JsfElement.isNamingContainer(element.namespaceUri(), element.localName());
  }
}
