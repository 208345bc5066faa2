/*
 * Tells whether a tag, given by namespace and local name, is a naming container in the JSF HTML or
 * PrimeFaces tag sets; any other namespace yields false.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation;

public class JsfElement {

  public static boolean isNamingContainer(String namespace, String localName) {
    if (Namespaces.FACES_HTML.isUrn(namespace)) {
      return isFacesHtmlNamingContainer(localName);
    } else if (Namespaces.PRIMEFACES.isUrn(namespace)) {
      return isPrimefacesNamingContainer(localName);
    } else {
      return false;
    }
  }

  private static boolean isFacesHtmlNamingContainer(String localName) {
    // Switching on a null localName throws NullPointerException; a name outside the cases falls
    // through to false.
    switch (localName) {
      case "dataTable":
      case "form":
        return true;
    }
    return false;
  }

  private static boolean isPrimefacesNamingContainer(String localName) {
    // Matching is case-sensitive, so "DataTable" returns false.
    switch (localName) {
      case "accordionPanel":
      case "carousel":
      case "columns":
      case "dataGrid":
      case "dataList":
      case "dataScroller":
      case "dataTable":
      case "dataView":
      case "dynaForm":
      case "fluidGrid":
      case "form":
      case "galleria":
      case "keynote":
      case "orgChart":
      case "repeat":
      case "subTable":
      case "tabView":
      case "tree":
      case "treeTable":
        return true;
    }
    return false;
  }
}
