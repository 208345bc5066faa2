/*
 * Recognises JSF tab views in a page's DOM and switches which tab is shown by rewriting CSS class
 * attributes. Tab contents are elements whose jsf-local-name is "tab". Tab headers are recognised
 * by a JavaScript member is-tab-header, which copyAttributesFromTabContentToTabHeader sets while
 * also giving the header the content's tag-id, so a header and its content share one tag-id.
 * activateTab relies on that shared id: it finds the pair anywhere in the document, marks the
 * header selected and the content visible, and applies the opposite classes to sibling tab
 * elements. Structural selectors find headers and panels under a tab view for lookups by tag-id.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public final class TabViewHelper {

  /**
   * CSS attribute selector filled with an attribute name and value; for example, tag-id and t1
   * give *[tag-id='t1'].
   */
  private static final String ATTRIBUTE_SELECTOR_PATTERN = "*[%s='%s']";

  private TabViewHelper() {}

  /**
   * Marks tabHeader so that isTabHeader accepts it, and gives it the content's tag-id so that
   * getTabHeaderAndTabContent can pair the two. tabHeader must be a JSObject or the cast throws.
   */
  public static void copyAttributesFromTabContentToTabHeader(Element tabContent, Element tabHeader) {
    ((JSObject) tabHeader).setMember("is-tab-header", true);
    // copyAttribute mirrors presence, so a content without a tag-id also leaves the header without
    // one.
    copyAttribute(tabContent, tabHeader, "tag-id");
    copyAttribute(tabContent, tabHeader, "jsf-tag-name");
    // Moved rather than copied, so the indicator ends up only on the header.
    cutAttribute(tabContent, tabHeader, "has-cms-indicator");
  }

  public static boolean isTabView(Element element) {
    if (element == null) {
      return false;
    } else if ("tabView".equals(element.getAttribute("jsf-local-name"))) {
      return true;
    }
    return false;
  }
  
  /**
   * True for either half of a tab: a marked header or a content element.
   */
  public static boolean isTabElement(Element element) {
    if (!isTabHeader(element) && !isTabContent(element)) {
      return false;
    }
    return true;
  }
  
  /**
   * Decides by the element that DOMHelper.getMappedAncestorElement returns, not by the element
   * itself. It is true when that element is a tab header, a tab content or the tab view.
   */
  public static boolean isInsideTabView(Element element) {
    Element mappedElement = DOMHelper.getMappedAncestorElement(element);
    if (mappedElement == null) {
      return false;
    }
    if (isTabElement(mappedElement) || "tabView".equals(mappedElement.getAttribute("jsf-local-name"))) {
        return true;
    }
    return false;
  }
  
  public static boolean isTabContent(Element element) {
    if (element == null) {
      return false;
    } else if ("tab".equals(element.getAttribute("jsf-local-name"))) {
      return true;
    }
    return false;
  }
  
  /**
   * The member is read through String.valueOf, so only a value that prints as true counts. An
   * unset member or a non-JSObject element, including null, gives false.
   */
  public static boolean isTabHeader(Element element) {
    if (element instanceof JSObject
        && Boolean.parseBoolean(String.valueOf(((JSObject)element).getMember("is-tab-header")))) {
      return true;
    }
    return false;
  }
  
  /**
   * Accepts either the header or the content of a tab, because the pair is looked up by their
   * shared tag-id. Nothing changes unless exactly one header and one content carry that id.
   */
  public static void activateTab(Element tabWillBeActive) {
    if (tabWillBeActive == null) {
      return;
    }
    List<Element> tabHeaderAndTabContent = getTabHeaderAndTabContent(tabWillBeActive);
    if (tabHeaderAndTabContent.isEmpty()) {
      return;
    }
    // The list is either empty or holds the header and then the content, so both indexes exist
    // here.
    Element tabHeader = tabHeaderAndTabContent.get(0);
    activateTabHeader(tabHeader);

    Element tabContent = tabHeaderAndTabContent.get(1);
    activateTabContent(tabContent);
  }

  /**
   * Searches from the document root, so the tag-id must occur on exactly two elements in the whole
   * page; none, one or three matches give an empty list. The pair is ordered header first by
   * checking which of the two carries the header mark.
   */
  public static List<Element> getTabHeaderAndTabContent(Element tab) {
    List<Element> result = new ArrayList<>();
    
    if (tab == null) {
      return result;
    }

    Element htmlElement = tab.getOwnerDocument().getDocumentElement();
    String tabSelector = String.format(ATTRIBUTE_SELECTOR_PATTERN, "tag-id", tab.getAttribute("tag-id"));
    List<Element> foundChildren = JSObjectOperator.findChildElementsBySelector(htmlElement, tabSelector);
    if (foundChildren.size() == 2) {
      if (isTabHeader(foundChildren.get(0))) {
        result.add(foundChildren.get(0));
        result.add(foundChildren.get(1));
      }
      else {
        result.add(foundChildren.get(1));
        result.add(foundChildren.get(0));
      }
    }
    return result;
  }
  
  /**
   * Pairs the headers and panels of one tab view by position: the i-th header belongs to the i-th
   * panel. If the counts differ, an empty list is returned. Each content whose tag-id equals tagId
   * appends its header and then itself, so no match gives an empty list.
   */
  public static List<Element> getTabHeaderAndTabContentByTagId(Element tabView, String tagId) {
    List<Element> result = new ArrayList<>();
    
    if (tabView == null || tagId == null) {
      return result;
    }
    List<Element> tabHeaders = getTabHeaders(tabView);
    List<Element> tabContents = getTabContents(tabView);
    if (tabHeaders.size() != tabContents.size()) {
      return result;
    }
    for (Element tabContent : tabContents) {
      String tabContentTagId = tabContent.getAttribute("tag-id");  
      if (tagId.equals(tabContentTagId)) {
        result.add(tabHeaders.get(tabContents.indexOf(tabContent)));
        result.add(tabContent);
      }
    }
    return result;
  }
  
  private static List<Element> getTabContents(Element tabView) {
    String tabContentSelector = generateSelectorForTabContent(tabView);
    List<Element> tabContents =
        JSObjectOperator.findChildElementsBySelector(tabView, tabContentSelector);
    return tabContents;
  }

  private static List<Element> getTabHeaders(Element tabView) {
    String tabHeaderSelector = generateSelectorForTabHeader(tabView);
    List<Element> tabHeaders = JSObjectOperator.findChildElementsBySelector(tabView, tabHeaderSelector);
    return tabHeaders;
  }
  
  /**
   * Makes dest's attribute match src's, removing it from dest when src lacks it.
   */
  private static void copyAttribute(Element src, Element dest, String attrName) {
    if (src.hasAttribute(attrName)) {
      dest.setAttribute(attrName, src.getAttribute(attrName));
    } else {
      dest.removeAttribute(attrName);
    }
  }

  /**
   * Moves the attribute to dest; if src lacks it, dest keeps whatever value it had.
   */
  private static void cutAttribute(Element src, Element dest, String attrName) {
    if (src.hasAttribute(attrName)) {
      dest.setAttribute(attrName, src.getAttribute(attrName));
      src.removeAttribute(attrName);
    }
  }

  /**
   * Adds the selected and active classes to this header, then strips them from the other marked
   * tab elements among its siblings.
   */
  private static void activateTabHeader(Element tabHeaderWillBeActive) {
    Consumer<Element> headerActivator =
        getClassReplacer("ui-tabs-header ui-state-default", "ui-tabs-header ui-state-default ui-tabs-selected ui-state-active");
    headerActivator.accept(tabHeaderWillBeActive);
    deactivateOtherTabHeaders(tabHeaderWillBeActive);
  }

  private static void deactivateOtherTabHeaders(Element tabHeaderWillBeActive) {
    // The siblings are the parent's children. The node-type check skips text nodes, and only
    // elements that isTabElement accepts are changed.
    NodeList tabHeaders = tabHeaderWillBeActive.getParentNode().getChildNodes();
    Consumer<Element> headerDeactivator =
        getClassReplacer("ui-tabs-header ui-state-default ui-tabs-selected ui-state-active", "ui-tabs-header ui-state-default");
    for (int i = 0; i < tabHeaders.getLength(); i++) {
      Node item = tabHeaders.item(i);
      if (item.getNodeType() == Node.ELEMENT_NODE
          && isTabElement((Element) item)
          && !tabHeaderWillBeActive.equals(item)) {
        headerDeactivator.accept((Element) item);
      }
    }
  }

  /**
   * Drops ui-helper-hidden from this content and adds it to every other tab content among its
   * siblings.
   */
  private static void activateTabContent(Element tabContentWillBeActive) {
    Consumer<Element> contentActivator =
        getClassReplacer("ui-tabs-panel ui-widget-content ui-corner-bottom ui-helper-hidden", "ui-tabs-panel ui-widget-content ui-corner-bottom");
    contentActivator.accept(tabContentWillBeActive);
    deactivateOtherTabContents(tabContentWillBeActive);
  }

  private static void deactivateOtherTabContents(Element tabContentWillBeActive) {
    // The parent is cast to Element, so the content must sit directly under an element.
    Element parentNode = (Element) tabContentWillBeActive.getParentNode();
    NodeList tabContents = parentNode.getChildNodes();
    Consumer<Element> contentDeactivator =
        getClassReplacer("ui-tabs-panel ui-widget-content ui-corner-bottom", "ui-tabs-panel ui-widget-content ui-corner-bottom ui-helper-hidden");
    for (int i = 0; i < tabContents.getLength(); i++) {
      Node item = tabContents.item(i);
      if (item.getNodeType() == Node.ELEMENT_NODE
          && isTabElement((Element) item)
          && !tabContentWillBeActive.equals(item)) {
        contentDeactivator.accept((Element) item);
      }
    }
  }

  /**
   * Headers are li[role='tab'] items in the nav list directly under the tab view, and a scrollable
   * tab view adds one wrapping div level. A tab view without a class attribute gets an empty
   * string from getAttribute and so uses the non-scrollable selector.
   */
  private static String generateSelectorForTabHeader(Element tabView) {
    if (tabView.getAttribute("class").contains("ui-tabs-scrollable")) {
      // <p:tabView scrollable="true"/>
      return String.format(ATTRIBUTE_SELECTOR_PATTERN + ">div>ul.ui-tabs-nav>li[role='tab']",
          "tag-id", tabView.getAttribute("tag-id"));
    }
    // <p:tabView />
    return String.format(ATTRIBUTE_SELECTOR_PATTERN + ">ul.ui-tabs-nav>li[role='tab']",
        "tag-id", tabView.getAttribute("tag-id"));
  }
  
  /**
   * Panels are div[role='tabpanel'] children of the div.ui-tabs-panels that sits directly under
   * the tab view.
   */
  private static String generateSelectorForTabContent(Element tabView) {
    String tabviewId = String.format(ATTRIBUTE_SELECTOR_PATTERN, "tag-id", tabView.getAttribute("tag-id"));
    String tabContentSelector = tabviewId + ">div.ui-tabs-panels>div[role='tabpanel']";
    return tabContentSelector;
  }

  /**
   * The returned consumer rewrites the class attribute by plain substring matching, not per class
   * token, and only when the value contains oldClass. If oldClass contains newClass, the extra
   * tail is deleted: when deactivating a header, StringUtils.difference yields " ui-tabs-selected
   * ui-state-active", which replaceAll removes. Otherwise the value is left alone when newClass is
   * already present, so activating twice adds nothing. In the remaining case oldClass is replaced
   * by newClass. The element must have a class attribute, and replaceAll treats the strings as
   * regular expressions.
   */
  private static Consumer<Element> getClassReplacer(String oldClass, String newClass) {
    return element -> {
      Attr classAttribute = element.getAttributeNode("class");
      String oldValue = classAttribute.getValue();
      if (!oldValue.contains(oldClass)) {
        return;
      }
      String newValue;
      if (oldClass.contains(newClass)) {
        newValue = oldValue.replaceAll(StringUtils.difference(newClass, oldClass), "");
      } else if (oldValue.contains(newClass)) {
        return;
      } else {
        newValue = oldValue.replaceAll(oldClass, newClass);
      }
      classAttribute.setValue(newValue);  
    };
  }
}
