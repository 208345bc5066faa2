/*
 * One-radio component for the designer preview whose children are select item components built
 * from a DOM element. The element is set through setRequiredElement, and the list is built and
 * cached on the first getChildren or getChildCount call. The client id is a random UUID until
 * setId replaces it. getColumns and getLayout return usable defaults, 2 and lineDirection, when
 * the configured values are missing or unknown.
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

import org.primefaces.component.selectoneradio.SelectOneRadio;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * PSelectOneRadio replaces the work of primefaces rendering.
 */
@RequiredChildren(children = { @ElementNode(name="selectItem", nameAlt="selectItems")}, level = ValidationLevel.INFORMATION)
public class PSelectOneRadio extends SelectOneRadio implements IContentEditableComponent, IRequiredElementComponent {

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

  // These three are the only layouts getLayout returns unchanged.
  private static final String LINE_DIRECTION = "lineDirection";
  private static final String PAGE_DIRECTION = "pageDirection";
  private static final String GRID = "grid";


  /**
   * {@inheritDoc}
   */
  @Override
  public String getClientId(FacesContext context)
  {
    // Returns the stored id as is, ignoring the context, so no naming-container prefix is added.
    return fClientId;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setId(String id) {
    super.setId(id);
    // After this, getClientId returns exactly the given id, or null if null was given.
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
    // Must be called before the first getChildren, getChildCount or hasOnlySelectItems, since they
    // read this element. Replacing it later does not rebuild cached children.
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
      // The node list includes text and comment nodes. For example, whitespace, selectItem and
      // whitespace gives one child.
      NodeList childNodes = fElement.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++) {
        if (RendererUtils.isSelectItemOrSelectItems(childNodes.item(i))) {
          // The cast depends on the helper accepting element nodes only.
          Element selectItemElement = (Element)childNodes.item(i);
          fChildren.add(RendererUtils.createSelectItem(selectItemElement));
        }
      }
    }
    // Later calls return the same cached list object.
    return fChildren;
  }

  public int getChildCount() {
    // Counts via getChildren so the lazily built list is used and built if needed.
    return getChildren().size();
  }

  @Override
  public int getColumns() {
    // A configured value of 0 or less becomes 2; for example, 4 stays 4 and 0 becomes 2.
    return super.getColumns() > 0 ? super.getColumns() : 2;
  }

  @Override
  public String getLayout() {
    String layout = super.getLayout();
    // Comparing on the constants keeps a null layout from throwing; null or any unknown value
    // yields lineDirection.
    if (!LINE_DIRECTION.equals(layout) && !PAGE_DIRECTION.equals(layout) && !GRID.equals(layout)) {
      return LINE_DIRECTION;
    }

    return layout;
  }

  public boolean hasOnlySelectItems() {
    // Checks the raw DOM element, not the built children list.
    return RendererUtils.hasOnlySelectItems(fElement);
  }
}
