package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.row;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.row.Row;

/**
 * PRow replaces the work of primefaces rendering.
 */
public class PRow extends Row implements IContentEditableComponent
{

  /**
   * Children live in this private list, not in the list JSF manages; getChildren returns this same
   * list, so addChild, addChildren and callers all change one shared list.
   */
  private final List<UIComponent> fChildren = new ArrayList<UIComponent>();
  /**
   * Will be generated on construction and set to the ID, if the ID is ever set
   * 
   */
  private String fClientId = UUID.randomUUID().toString();

  /**
   * {@inheritDoc}
   */
  @Override
  public String getClientId(FacesContext context) 
  {
    // The context is ignored and no container prefix is added. The result is the random UUID until
    // setId is called, then the id exactly as given.
    return fClientId;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setId(String id) {
    super.setId(id);
    // This runs after super.setId, so an id that super.setId rejects leaves the previous client id
    // in place.
    fClientId = id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isContentEditable() {
    // Rows are content editable, unlike the select components.
    return true;
  }

  public void addChild(UIComponent child) {
    // Nothing is checked, so null or duplicate children are stored as given.
    fChildren.add(child);
  }

  public void addChildren(List<UIComponent> children) {
    fChildren.addAll(children);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<UIComponent> getChildren() {
    return fChildren;
  }

}
