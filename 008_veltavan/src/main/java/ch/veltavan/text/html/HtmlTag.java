package ch.veltavan.text.html;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML tag with attributes, a value and nested elements, written as
 * {@code <name attribute="value">value nested</name>}. Value and attribute values are written as
 * they are, so they must already be escaped; only double quotes in attribute values are replaced.
 */
public class HtmlTag implements HtmlElement {

  private final String name;
  private final Map<Object, Object> attributes = new LinkedHashMap<>();
  private final List<HtmlElement> elements = new ArrayList<>();
  private String value;
  private boolean close;

  public HtmlTag(String name) {
    this(name, null);
  }

  /**
   * @param attributes copied into the tag; null for none
   */
  public HtmlTag(String name, Map<?, ?> attributes) {
    this(name, attributes, true);
  }

  /**
   * @param attributes copied into the tag; null for none
   * @param close false to write the tag without end tag
   */
  public HtmlTag(String name, Map<?, ?> attributes, boolean close) {
    this.name = name;
    this.close = close;
    addAttributes(attributes);
  }

  /**
   * @return the attributes of this tag; changes to the map change the tag
   */
  public Map<Object, Object> getAttributes() {
    return attributes;
  }

  public HtmlTag addAttribute(String attributeName, Object attributeValue) {
    attributes.put(attributeName, attributeValue);
    return this;
  }

  /**
   * @param additionalAttributes added to, or replacing, the attributes of this tag; null adds none
   */
  public HtmlTag addAttributes(Map<?, ?> additionalAttributes) {
    if (additionalAttributes != null) {
      attributes.putAll(additionalAttributes);
    }
    return this;
  }

  /**
   * @param tagValue written after the start tag, before the nested elements
   */
  public HtmlTag setValue(String tagValue) {
    this.value = tagValue;
    return this;
  }

  public HtmlTag setClose(boolean close) {
    this.close = close;
    return this;
  }

  public HtmlTag addHtmlElement(HtmlElement element) {
    elements.add(element);
    return this;
  }

  public HtmlTag add(HtmlElement element) {
    return addHtmlElement(element);
  }

  /**
   * @return the number of nested elements
   */
  public int size() {
    return elements.size();
  }

  @Override
  public void store(Appendable out) throws IOException {
    out.append('<').append(name);
    for (var attribute : attributes.entrySet()) {
      if (attribute.getKey() == null || attribute.getValue() == null) {
        continue;
      }
      out.append(' ').append(attribute.getKey().toString()).append("=\"")
              .append(attribute.getValue().toString().replace("\"", "&quot;")).append('"');
    }
    out.append('>');
    if (value != null) {
      out.append(value);
    }
    for (var element : elements) {
      element.store(out);
    }
    if (close) {
      out.append("</").append(name).append('>');
    }
  }

  @Override
  public String toString() {
    var out = new StringBuilder();
    try {
      store(out);
    } catch (IOException ex) {
      // a StringBuilder does not throw
      throw new UncheckedIOException(ex);
    }
    return out.toString();
  }
}
