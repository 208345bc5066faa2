/*
 * Walks an element and all its descendant elements depth first and collects, for each requested
 * attribute, the values it has wherever it is present.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the values of the given attributes from an element and all its
 * descendant elements.
 */
public class DOMAttributeExtractor {

  private final XmlElement base;
  /**
   * A key is added only when its attribute is found at least once. An attribute that appears
   * nowhere has no entry, so callers should use getOrDefault.
   */
  private final Map<JsfAttribute, List<String>> extractedData = new HashMap<>();
  private final List<JsfAttribute> attributes;

  public DOMAttributeExtractor(XmlElement base, List<JsfAttribute> attributes) {
    this.base = base;
    this.attributes = attributes;
  }

  /**
   * Each call walks the tree again and appends to the same map, so calling it twice repeats every
   * value.
   */
  public Map<JsfAttribute, List<String>> extract() {
    extractAttributes(base);
    return extractedData;
  }

  /**
   * The element's own values are recorded before its children are visited, so each list follows
   * document order.
   */
  private void extractAttributes(XmlElement element) {
    this.attributes.forEach(attr -> {
      if (attr.exists(element)) {
        extractedData
                .computeIfAbsent(attr, attribute -> new ArrayList<>())
                .add(attr.value(element));
      }
    });
    // Children that are not elements, such as text or comments, are skipped.
    element.children().forEach(child -> {
      if (child instanceof XmlElement e) {
        extractAttributes(e);
      }
    });
  }
}
