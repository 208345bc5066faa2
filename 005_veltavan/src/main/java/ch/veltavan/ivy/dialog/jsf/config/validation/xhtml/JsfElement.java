/*
 * Enumerates the Facelets, core, XHTML, PrimeFaces and JSTL core tags that the validation
 * recognises, each identified by a local name plus a namespace. Each constant can test whether an
 * XmlElement is that tag and can create JsfAttribute handles for its attributes.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.jsf.config.validation.Namespaces;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;

public enum JsfElement {
  DEFINE ("define", Namespaces.FACES_FACELETS),
  INSERT ("insert", Namespaces.FACES_FACELETS),
  INCLUDE ("include", Namespaces.FACES_FACELETS),
  COMPOSITION ("composition", Namespaces.FACES_FACELETS),
  PARAM ("param", Namespaces.FACES_FACELETS),
  DECORATE ("decorate", Namespaces.FACES_FACELETS),
  EVENT ("event", Namespaces.FACES_CORE),
  CONVERTER ("converter",Namespaces.FACES_CORE),
  VALIDATOR ("validator", Namespaces.FACES_CORE),
  HTML ("html", Namespaces.XHTML),
  DATATABLE ("dataTable", Namespaces.PRIMEFACES),
  SET ("set", Namespaces.JAVA_STANDARD_TAG_LIBRARY_CORE),
  TREETABLE ("treeTable", Namespaces.PRIMEFACES),
  TREE ("tree", Namespaces.PRIMEFACES);

  private final String localName;
  private final Namespaces namespace;

  JsfElement(String localName, Namespaces namespace) {
    this.localName = localName;
    this.namespace = namespace;
  }

  /**
   * A match needs both the local name and the namespace's first URN; an element declared under
   * another URN of the same Namespaces entry does not match, unlike the isUrn checks used
   * elsewhere.
   */
  public boolean isElement(XmlElement element) {
    if (element == null) {
      return false;
    }
    else if (localName.equals(element.localName()) &&
        namespace.firstUrn().equals(element.namespaceUri()) ) {
      return true;
    }
    return false;
  }

  public JsfAttribute attribute(String name) {
    // Creates a new record on each call; records compare by value, so repeated handles are equal.
    return new JsfAttribute(this, name);
  }
}
