/*
 * Column component that reports itself as content-editable and keeps its own child list and client
 * id in place of the inherited ones. The client id starts as a random UUID and is replaced by any
 * id later passed to setId, and getClientId returns it unchanged whatever the context.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.column;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.column.Column;

public class PColumn extends Column implements IContentEditableComponent
{
  /**
   * Returned as is by getChildren, so children added through addChild, addChildren or the returned
   * list all end up in this one list, and getChildCount counts them.
   */
  private final List<UIComponent> fChildren;
  private String fClientId;
  
  public PColumn()
  {
    super();
    this.fChildren = new ArrayList<UIComponent>();
    this.fClientId = UUID.randomUUID().toString();
  }

  @Override
  public String getClientId(FacesContext context)
  {
    return this.fClientId;
  }
  
  @Override
  public void setId(String id)
  {
    super.setId(id);
    this.fClientId = id;
  }
  
  @Override
  public boolean isContentEditable()
  {
    return true;
  }
  
  public void addChild(UIComponent child)
  {
    this.fChildren.add(child);
  }
  
  public void addChildren(List<UIComponent> children)
  {
    this.fChildren.addAll(children);
  }

  @Override
  public List<UIComponent> getChildren()
  {
    return this.fChildren;
  }
  
  public int getChildCount()
  {
    return this.fChildren.size();
  }
}
