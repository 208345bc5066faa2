/*
 * Many-checkbox component for the designer preview whose children come from a DOM element instead
 * of a JSF tree. The element is passed in through setRequiredElement. The first getChildren or
 * getChildCount call turns each child node accepted by RendererUtils into a select item component
 * and caches the list. The client id is a UUID until setId replaces it. Columns default to 2, and
 * any layout other than the three known values falls back to lineDirection.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.RendererUtils;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IRequiredElementComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.ElementNode;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredChildren;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.selectmanycheckbox.SelectManyCheckbox;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * PSelectManyCheckbox replaces other renderers.
 * 
 */
@RequiredChildren(children = { @ElementNode(name="selectItem", nameAlt="selectItems")}, level = ValidationLevel.INFORMATION)
public class PSelectManyCheckbox extends SelectManyCheckbox implements IContentEditableComponent, IRequiredElementComponent {
  /**
   * Will be generated on construction and set to the ID, if the ID is ever set
   */

  private String fClientId = UUID.randomUUID().toString();
  
  /**
   * the required element
   */
  private Element fElement;
  
  /**
   * the children
   */
  private List<UIComponent> fChildren;
  // These three values are the only layouts getLayout passes through; anything else becomes
  // LINE_DIRECTION.
  private static final String LINE_DIRECTION = "lineDirection";
  private static final String PAGE_DIRECTION = "pageDirection";
  private static final String GRID = "grid";
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getClientId(FacesContext context)
  {
    // Returns the stored id without consulting the context, so no naming-container prefix is ever
    // added.
    return fClientId;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setId(String id) {
    super.setId(id);
    fClientId = id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isContentEditable() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRequiredElement(Element element) {
   // Must be called before the first getChildren or getChildCount, because both read this element
   // and a null element throws there. A later call does not rebuild children that were already
   // cached.
   fElement = element;
  }

  /**
 * {@inheritDoc}
 */
@Override
public List<UIComponent> getChildren() {
  if (fChildren == null) {
    // children are built once from the select items of the required element
    fChildren = new ArrayList<UIComponent>();
    // The node list also holds text and comment nodes. For example, a whitespace node, a
    // selectItem and a selectItems node yield two children.
    NodeList childNodes = fElement.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      if (RendererUtils.isSelectItemOrSelectItems(childNodes.item(i))) {
        // The cast relies on the helper accepting only element nodes.
        Element selectItemElement = (Element)childNodes.item(i);
        fChildren.add(RendererUtils.createSelectItem(selectItemElement));
      }
    }
  }
  // Every later call returns the same list object, so changes made to it stay.
  return fChildren;
}

public int getChildCount() {
  // Counts through getChildren so the count matches the lazily built list, and builds that list if
  // needed.
  return getChildren().size();
}

public boolean hasOnlySelectItems() {
  // Checks the raw element rather than the built children list.
  return RendererUtils.hasOnlySelectItems(fElement);
}

@Override
public int getColumns() {
  // A configured value of 0 or -1 yields 2, while 3 stays 3.
  return super.getColumns() > 0 ? super.getColumns() : 2;
}

@Override
public String getLayout() {
  String layout = super.getLayout();
  // equals is called on the constants, so a null layout does not throw and, like an unknown value
  // such as "table", yields lineDirection.
  if (!LINE_DIRECTION.equals(layout) && !PAGE_DIRECTION.equals(layout) && !GRID.equals(layout)) {
    return LINE_DIRECTION;
  }

  return layout;
}


}
