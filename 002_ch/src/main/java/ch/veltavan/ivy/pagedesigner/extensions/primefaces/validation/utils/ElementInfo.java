/*
 * Mutable description of an element, used for matching and for validation messages. The name and a
 * copy of the namespace array are fixed at construction, while prefix, attribute, attribute value
 * and alternative element are set afterward, as ValidationUtil.createElementInfo does. toString
 * renders the most specific form available, for use in MessageFormat placeholders.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * A simple structure to indicate the information of an element.
 */
public class ElementInfo {
  private static final String NAME_WITH_ATTRIBUTE = "{0} with the attribute ''{1}''";
  /**
   * Doubled quotes print as single quotes: prefix f, name selectItem, attribute var and value x
   * give f:selectItem with the attribute var='x'.
   */
  private static final String NAME_WITH_ATTRIBUTE_VALUE = "{0} with the attribute {1}=''{2}''";

  private final String[] fNamespaces;
  private String fPrefix;
  private final String fName;
  private String fAttribute;
  private String fAttributeValue;
  private ElementInfo fAlternativeElement;

  public ElementInfo(String name, String[] namespaces) {
    this.fName = name;
    // The copy keeps later changes to the caller's array out of this object; a null array throws
    // NullPointerException here.
    this.fNamespaces = Arrays.copyOf(namespaces, namespaces.length);
  }

  public String getName() {
    return fName;
  }

  public String[] getNamespaces() {
    // Returns the internal copy itself, so callers that change it change this object.
    return fNamespaces;
  }

  public String getPrefix() {
    return fPrefix;
  }

  public void setPrefix(String prefix) {
    this.fPrefix = prefix;
  }

  public void setAttribute(String attr) {
    this.fAttribute = attr;
  }

  public String getAttribute() {
    return fAttribute;
  }

  public void setAttributeValue(String attrValue) {
    this.fAttributeValue = attrValue;
  }

  public String getAttributeValue() {
    return fAttributeValue;
  }

  public ElementInfo getAlternativeElement() {
    return fAlternativeElement;
  }

  public void setAlternativeElement(ElementInfo alternativeElement) {
    this.fAlternativeElement = alternativeElement;
  }

  @Override
  public String toString() {
    // An attribute value is shown only when an attribute is set too; a value alone is ignored and
    // the bare name is returned.
    if (fAttribute != null && !fAttribute.isEmpty()) {
      if (fAttributeValue != null && !fAttributeValue.isEmpty()) {
        return MessageFormat.format(NAME_WITH_ATTRIBUTE_VALUE, getNameWithPrefix(), fAttribute, fAttributeValue);
      }
      return MessageFormat.format(NAME_WITH_ATTRIBUTE, getNameWithPrefix(), fAttribute);
    }
    return getNameWithPrefix();
  }

  private String getNameWithPrefix() {
    // A null or empty prefix, for example when the namespace is not declared on the page root,
    // shows the name without a colon.
    return (fPrefix != null && !fPrefix.isEmpty()) ? fPrefix + ":" + fName : fName;
  }
}
