/*
 * A PrimeFaces panel grid for the designer that keeps its own children, facets and column count
 * instead of using the base component's storage. Its client id is its plain id, or a random UUID
 * before any id is set. The annotations state the validation rules: a columns attribute or a row
 * child from the PrimeFaces namespace is required, layout is limited to grid, tabular or flex, and
 * the element is marked with NotEmpty. It also reports itself as content-editable.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panelGrid;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Attribute;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.AttributeBoundary;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.ElementNode;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Or;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredAttributes;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredChildren;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.panelgrid.PanelGrid;

/**
 * The doubled quotes follow MessageFormat escaping, so with {0} filled by columns the text reads
 * Please set the 'columns' attribute.
 */
@RequiredAttributes
(
    attributes=
    {
        @Attribute(name="columns")
    },
    message="Please set the ''{0}'' attribute",
    level=ValidationLevel.ERROR
)
@RequiredChildren
(
    level=ValidationLevel.ERROR,
    message="use ''{0}''",
    children=
    {
        @ElementNode(name="row", namespaces="http://primefaces.org/ui")
    }
)
@Or(
{
    // Groups the two requirement annotations above by type, so they are judged together rather
    // than each on its own.
    RequiredAttributes.class, RequiredChildren.class
})
@AttributeBoundary
(
    attribute=@Attribute(name="layout"),
    values=
    {
        "grid","tabular","flex"
    }
)
@NotEmpty
public class PPanelGrid extends PanelGrid implements IContentEditableComponent
{

  private String fClientId = UUID.randomUUID().toString();

  // Callers of getChildren, such as the renderer, see only this list, which belongs to this
  // instance alone.
  private final List<UIComponent> fChildren = new ArrayList<>();
  // getFacets and getFacet both read this map, so the two stay consistent with each other.
  private final Map<String, UIComponent> fFacets = new HashMap<>();
  // getColumns returns only this field, so it reports 0 until setColumns is called.
  private int fColumns = 0;

  @Override
  public String getClientId(FacesContext context)
  {
    return fClientId;
  }

  @Override
  public void setId(String id)
  {
    super.setId(id);
    fClientId = id;
  }
  
  @Override
  public boolean isContentEditable()
  {
    return true;
  }

  @Override
  public List<UIComponent> getChildren()
  {
    return fChildren;
  }

  @Override
  public Map<String, UIComponent> getFacets()
  {
    return fFacets;
  }

  @Override
  public UIComponent getFacet(String facet)
  {
    // An unknown facet name returns null.
    return fFacets.get(facet);
  }
  
  public void setColumns(int columns)
  {
    fColumns = columns;
  }
  
  @Override
  public int getColumns()
  {
    return fColumns;
  }
  
}
