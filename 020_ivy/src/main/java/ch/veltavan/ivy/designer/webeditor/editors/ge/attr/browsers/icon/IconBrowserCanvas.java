/*
 * Shows a searchable grid of icons in a JavaFX WebView embedded in an SWT canvas, and tracks which
 * icon is selected. The constructor loads HTML from IconBrowserContentConstructor, where each icon
 * is an li element. Selection is kept by a "selected" attribute on one li. Filtering is done by
 * setting "hidden" on each li. And-filters must all match and or-filters need at least one match.
 * Every selection change, including a cleared selection, is passed as an IconSelectionEvent to the
 * registered listeners in the order they were added.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEView;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.event.ISelectionChangedListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.event.IconSelectionEvent;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter.IIconFilter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.WebViewScroller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.embed.swt.FXCanvas;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IconBrowserCanvas extends FXCanvas
{
  private static final String ALL_ICON_ITEM_SELECTOR = "ul li";
  /**
   * Finds an li by id but skips items whose hidden attribute is "true", so a filtered-out icon
   * cannot be looked up.
   */
  private static final String SINGLE_ICON_ITEM_SELECTOR =
          "*[id=\"%s\"]:not([hidden=\"true\"])";
  private static final String ALL_SHOWED_ICON_ITEM_SELECTOR = ALL_ICON_ITEM_SELECTOR + ":not([hidden=\"true\"])";
  private WebView browser;
  /**
   * The li currently marked selected="true", or null; lastSelectedElement survives a filter pass
   * so the selection can be restored afterwards.
   */
  private Element selectedElement = null;
  private Element lastSelectedElement = null;
  private Set<IIconFilter> andFilters;
  private Set<IIconFilter> orFilters;
  private List<ISelectionChangedListener> selectionChangeListeners = new ArrayList<ISelectionChangedListener>();
  private IconBrowserNavigator iconBrowserNavigator;

  public IconBrowserCanvas(Composite parent, int style, Element srcElement, String keyword)
  {
    super(parent, style);
    browser = new WebView();
    String content = IconBrowserContentConstructor.buildWebContent(srcElement, keyword);
    getWebEngine().loadContent(content);
    getWebEngine().setUserStyleSheetLocation(GEView.getUserStyleSheetURL());
    // The navigator is initialised only after the scene is set, since it receives the fully built
    // canvas.
    setScene(new Scene(browser));
    
    iconBrowserNavigator = new IconBrowserNavigator();
    iconBrowserNavigator.init(this);
  }
  
  public WebEngine getWebEngine()
  {
    return browser.getEngine();
  }

  public Object executeScript(String jsScript)
  {
    return getWebEngine().executeScript(jsScript);
  }
  
  public Element getIconById(String iconId)
  {
    // An id such as "pi pi-check" becomes *[id="pi pi-check"]:not([hidden="true"]); the first hit
    // wins, and null means none or all are hidden.
    String selected = String.format(SINGLE_ICON_ITEM_SELECTOR, iconId);
    List<Element> iconElement = JSObjectOperator.findChildElementsBySelector(getDocument(),
            selected);
    if (!iconElement.isEmpty())
    {
      return iconElement.get(0);
    }
    return null;
  }

  /**
   * The id attribute holds the icon's JSF class string as written by
   * IconBrowserContentConstructor; with no selection this is the empty string, never null.
   */
  public String getSelectedIcon()
  {
    if (selectedElement != null)
    {
      return selectedElement.getAttribute("id");
    }
    return StringUtils.EMPTY;
  }

  /**
   * A null argument does nothing and fires no event. Otherwise the old highlight is cleared, the
   * nearest li ancestor becomes the selection, and listeners are notified even if no li was found.
   */
  public void select(Element element)
  {
    if (element != null)
    {
      removeSelectedIcon();
      selectedElement = getIconElement(element);
      lastSelectedElement = selectedElement;
      if (selectedElement != null)
      {
        // Scrolls to the element passed in, which may be a span inside the li rather than the li
        // itself.
        WebViewScroller.scrollTo((JSObject) element);
        selectedElement.setAttribute("selected", String.valueOf(true));
      }
      fireSelectionChange();
    }
  }

  /**
   * Selects the first visible match; when nothing matches, doFilter has already cleared the
   * selection and fired the event.
   */
  public void triggerFilter()
  {
    List<Element> matchedElements = doFilter();
    if (!matchedElements.isEmpty())
    {
      select(matchedElements.get(0));
    }
  }
  
  public void triggerFilterKeepSelection()
  {
    // setHiddenAttribute drops the selection whenever it touches the selected li, hidden or not.
    // Restoring from lastSelectedElement is therefore the only way the selection comes back.
    List<Element> matchedElements = doFilter();
    restoreLastSelection(matchedElements);   
  }

  private void restoreLastSelection(List<Element> matchedElements)
  {
    if (matchedElements.contains(lastSelectedElement))
    {
      select(lastSelectedElement);
    }    
  }

  @SuppressWarnings("restriction")
  private List<Element> doFilter()
  {
    // Saved before the loop because the loop clears selectedElement.
    if (selectedElement != null)
    {
      lastSelectedElement = selectedElement;
    }
    List<Element> icons = JSObjectOperator.findChildElementsBySelector(getDocument(), ALL_ICON_ITEM_SELECTOR);
    List<Element> foundElement = new ArrayList<>();
    for (Element iconElement : icons)
    {
      // And-filters are checked first; an icon failing any of them is hidden without consulting
      // the or-filters.
      boolean isMatchedAll = isMatchedAllAndFilters(iconElement);
      if (!isMatchedAll)
      {
        setHiddenAttribute(iconElement, true);
        continue;
      }
      boolean isMatchedOne = isMatchedAtLeastOneOrFilters(iconElement);
      setHiddenAttribute(iconElement,  !isMatchedOne);
      if (isMatchedOne)
      {
        foundElement.add(iconElement);
      }      
    }
    // The view jumps back to the top after every filter pass.
    scrollTop();
    if (foundElement.isEmpty())
    {
      removeSelectedIcon();
      fireSelectionChange();
    }
    return foundElement;
  }

  /**
   * Writes hidden="true" or "false" rather than removing the attribute, which is why the selectors
   * test for hidden="true".
   */
  private void setHiddenAttribute(Element iconElement, boolean isHidden)
  {
    iconElement.setAttribute("hidden", String.valueOf(isHidden));
    if (iconElement.equals(selectedElement))
    {
      removeSelectedIcon();
    }
  }

  private void scrollTop()
  {
    JSObjectOperator.executeScript(getWebEngine(), String.format("window.scrollTo(%d,%d)", 0,0));
  }

  private void fireSelectionChange()
  {
    // The event carries the current selection, which is null after a cleared selection.
    IconSelectionEvent selectionEvent = new IconSelectionEvent(selectedElement);
    for (ISelectionChangedListener listener : selectionChangeListeners)
    {
      listener.onChange(selectionEvent);
    }
  }
  
  public void addSelectionListener(ISelectionChangedListener listener)
  {
    if (listener != null)
    {
      selectionChangeListeners.add(listener);
    }
  }
  
  /**
   * The set is created on first use. A filter equal to one already added is not added again.
   */
  public void addAndFilter(IIconFilter filter)
  {
    if (filter != null)
    {
      if (andFilters == null) {
        andFilters = new HashSet<>();
      }
      andFilters.add(filter);
    }
  }
  
  public void addOrFilter(IIconFilter filter)
  {
    if (filter != null)
    {
      if (orFilters == null) {
        orFilters = new HashSet<>();
      }
      orFilters.add(filter);
    }
  }
  
  /**
   * Checks the and-set first and falls back to the or-set only if the filter was not found there.
   */
  public void removeFilter(IIconFilter filter)
  {
    if (filter != null)
    {
      if (!andFilters.remove(filter))
      {
        orFilters.remove(filter);
      }
    }
  }
  
  private boolean isLiElement(Node element)
  {
    return StringUtils.equalsIgnoreCase(element.getNodeName(), "li");
  }
  
  private Document getDocument()
  {
    return getWebEngine().getDocument();
  }
  
  /**
   * Walks up from the element itself, so an li returns itself and a span inside an li returns that
   * li. The walk stops at a node with no parent, such as the document, and returns null.
   */
  public Element getIconElement(Element iconElement)
  {
    Node target = iconElement;
    while (target != null && target.getParentNode() != null)
    {
      if (isLiElement(target))
      {
        return (Element) target;
      }
      target =  target.getParentNode();
    }
    return null;
  }
  
  private void removeSelectedIcon()
  {
    if (selectedElement != null)
    {
      // Sets "false" instead of removing the attribute, then drops the reference.
      selectedElement.setAttribute("selected", String.valueOf(false));
      selectedElement = null;
    }
  }

  private boolean isMatchedAtLeastOneOrFilters(Element parentNode)
  {
    // With no or-filters every icon passes, so only the and-filters decide.
    if (orFilters == null || orFilters.isEmpty())
    {
      return true;
    }    
    for (IIconFilter filter : orFilters)
    {
      if (filter.match(parentNode))
      {
        return true;
      }
    }
    return false;
  }

  private boolean isMatchedAllAndFilters(Element parentNode)
  {
    for (IIconFilter filter : andFilters)
    {
      if (!filter.match(parentNode))
      {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Preset the first icon element to be selected
   */
  public void selectFirstIconElement()
  {
    // Only visible items count here, so hidden icons are never preselected.
    List<Element> icons = JSObjectOperator.findChildElementsBySelector(getDocument(), ALL_SHOWED_ICON_ITEM_SELECTOR);
    if (!icons.isEmpty())
    {
      select(icons.get(0));
      this.requestFocus();
    }
  }

  /**
   * Preset the last icon element to be selected
   */
  public void selectLastIconElement()
  {
    List<Element> icons = JSObjectOperator.findChildElementsBySelector(getDocument(), ALL_SHOWED_ICON_ITEM_SELECTOR);
    if (!icons.isEmpty())
    {
      select(icons.get(icons.size() - 1));
      this.requestFocus();
    }
  }

  @Override
  public void dispose()
  {
    // The navigator is released before the canvas is disposed, and the field is nulled so a second
    // dispose skips it.
    if (iconBrowserNavigator != null)
    {
      iconBrowserNavigator.release();
      iconBrowserNavigator = null;
    }
    super.dispose();
  }

  public WebView getBrowser()
  {
    return browser;
  }

  public Element getSelectedElement()
  {
    return selectedElement;
  }

  public void requestFocus()
  {
    // Gives SWT focus to the canvas first, then focus to the JavaFX WebView inside it.
    forceFocus();
    getBrowser().requestFocus();
  }
}
