/*
 * Warns when an id value occurs more than once among the elements of the nearest enclosing naming
 * container. The constructor climbs from the attribute's parent element, or from the document
 * element when there is no parent, to the first JSF naming container or else the topmost element.
 * The validate method then walks that container's descendants and collects the elements whose id
 * equals the value. It does not enter nested naming containers.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.warn;

import ch.veltavan.ivy.dialog.jsf.config.validation.JsfElement;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UniqueIdValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("unique-id-validator");
  public static final String MSG_TEMPLATE = "Id '%s' is not unique in naming container";

  private final XmlElement container;
  /**
   * Matches collected by findAllWithId across its recursion; isUnique reads the size afterwards.
   */
  private final List<XmlElement> foundElements = new ArrayList<>();

  public UniqueIdValidator(XmlAttribute attribute) {
    var parent = attribute.ownerElement().parent();
    container = getNamingContainer(parent != null
            ? parent
            : attribute.ownerDocument().documentElement());
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    if (!isUnique(value)) {
      return List.of(new ValidationResult(
            warn(0, value.length()).text(MSG_TEMPLATE.formatted(value)),
            VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    return List.of();
  }

  private boolean isUnique(String value) {
    container.children().forEach(e -> findAllWithId(value, e));
    // 1 expected as attribute itself is within the container
    if (foundElements.size() == 1) {
      return true;
    }
    return false;
  }

  /**
   * Depth-first search: each element is tested itself, and its children are searched only if it is
   * not a naming container and fewer than two matches are known. A nested container's own id is
   * therefore still compared, but its contents are not.
   */
  private void findAllWithId(String value, XmlNode node) {
    if (node instanceof XmlElement current) {
      if (current.hasAttribute("id")
              && current.attributeValue("id").equals(value)) {
        foundElements.add(current);
      }
      if (!isNamingContainer(current)) { // stop on naming container, no deep dive
        if (foundElements.size() < 2) { // > 1 not unique, no lookup more
          current.children().forEach(e -> findAllWithId(value, e));
        }
      }
    }
  }

  /**
   * Returns the element itself if it is a naming container and otherwise recurses to its parent;
   * when no container exists up to the root, the topmost element is used.
   */
  private XmlElement getNamingContainer(XmlElement element) {
    if (isNamingContainer(element)) {
      return element;
    }
    XmlElement parent = element.parent();
    if (parent != null) {
      return getNamingContainer(parent);
    }
    return element;
  }

  private boolean isNamingContainer(XmlElement element) {
    // elements without namespace are never naming containers
    if (element.namespaceUri() == null) {
      return false;
    }
    return JsfElement.isNamingContainer(element.namespaceUri(), element.localName());
  }
}
