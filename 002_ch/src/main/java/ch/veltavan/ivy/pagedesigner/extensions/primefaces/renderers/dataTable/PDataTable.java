/*
 * Data table component for design-time rendering that keeps its own children, facets and client
 * id, and returns fixed values for paging, sorting, selection, filtering, scrolling, caching and
 * view state. The DOM element passed to setRequiredElement decides whether getRowCount reports one
 * fake row or none. The annotations require column children at information level and check the
 * value binding with DataClassValidator.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.dataTable;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IRequiredElementComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.ElementNode;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredChildren;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.DataClassValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.api.UIColumn;
import org.primefaces.component.datatable.DataTable;
import org.w3c.dom.Element;

@RequiredChildren(children = { @ElementNode(namespaces = "http://primefaces.org/ui", name = "column") }, message = "Please add {0} children elements", level = ValidationLevel.INFORMATION)
@CorrectBinding(bindings = { @Binding(attribute = "value", validatorClass = DataClassValidator.class) })
public class PDataTable extends DataTable implements IContentEditableComponent, IRequiredElementComponent
{
  // Starts as a random UUID and is replaced by the id passed to setId.
  private String fClientId; 
  private final List<UIComponent> fChildren;
  // The same map is returned by getFacets and read by getFacet, so a facet put into the map
  // returned by getFacets is what getFacet finds under that name.
  private final Map<String, UIComponent> fFacets;
  // Null until setRequiredElement is called; getRowCount treats a null element like one that has a
  // value attribute.
  private Element fElement;
  private String fEmptyMessage;
  
  public PDataTable()
  {
    super();
    this.fClientId = UUID.randomUUID().toString();
    this.fChildren = new ArrayList<UIComponent>();
    this.fFacets = new HashMap<String, UIComponent>();
    // Default text, replaceable through setEmptyMessage.
    this.fEmptyMessage = "No records found.";
  }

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
    return false;
  }
  
  @Override
  public List<UIComponent> getChildren()
  {
    return this.fChildren;
  }
  
  // Returns true at the first column from getColumns that has a footer facet or non-null footer
  // text; an empty column list gives false.
  public boolean hasFooterColumn()
  {
    for(UIColumn column : this.getColumns())
    {
      if(column.getFacet("footer") != null || column.getFooterText() != null)
      {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public Map<String, UIComponent> getFacets()
  {
    return this.fFacets;
  }
  
  public UIComponent getFacet(String facet)
  {
    return this.fFacets.get(facet);
  }
  
  public boolean shouldEncodeFeature(FacesContext context)
  {
    return false;
  }
  
  // Ignores the index, so moving between rows never changes this table's state; isRowAvailable
  // also reports true for every row.
  public void setRowIndex(int rowIndex)
  {
  }
  
  // Fixed at zero, as is getFirst.
  public int getRows()
  {
    return 0;
  }
  
  // An element with a value attribute, or no element at all, gives 1; an element without a value
  // attribute gives 0.
  @Override
  public int getRowCount()
  {
    if (this.fElement == null || this.fElement.hasAttribute("value"))
    {
      return 1; // Fake row so that the body is rendered
    }
    
    return 0;
  }
  
  // Counts each column once, ignoring any span: three columns give 3. Only a null column list
  // falls back to the inherited count.
  @Override
  public int getColumnsCountWithSpan()
  {
    List<UIColumn> columns = this.getColumns();
    
    if (columns != null)
    {
      return columns.size();
    }
    return super.getColumnsCountWithSpan();
  }
  
  // Hides any sortBy expression from callers, in line with getSortBy returning null.
  @Override
  public ValueExpression getValueExpression(String name) 
  {
    if ("sortBy".equals(name))
    {
      return null;
    }
    return super.getValueExpression(name);
  }

  
  public Object getSortBy()
  {
    return null;
  }
  
  public boolean isRTL()
  {
    return false;
  }
  
  public int getFirst()
  {
    return 0;
  }
  
  public boolean isRowAvailable()
  {
    return true;
  }
  
  // Always an empty set, matching isSelectionEnabled returning false.
  public Set<String> getSelectedRowKeys()
  {
    return Collections.emptySet();
  }
  
  public int getFrozenColumns()
  {
    return 0;
  }
  
  public boolean isNativeElements()
  {
    return false;
  }
  
  public boolean isDisabledTextSelection()
  {
    return true;
  }
  
  public int getFilterDelay()
  {
    return 0;
  }
  
  public String getFilterEvent()
  {
    return "";
  }
  
  public boolean isSelectionEnabled()
  {
    return false;
  }
  
  public boolean isDisabledSelection()
  {
    return true;
  }
  
  public boolean isReflow()
  {
    return false;
  }
  
  public boolean isRowHover()
  {
    return false;
  }
  
  // Stores the reference itself, so later attribute changes on the element affect getRowCount.
  @Override
  public void setRequiredElement(Element element)
  {
    this.fElement = element;
  }
  
  public void setEmptyMessage(String emptyMessage)
  {
    this.fEmptyMessage = emptyMessage;
  }
  
  public String getEmptyMessage()
  {
    return this.fEmptyMessage;
  }
  
  public boolean isMultiViewState()
  {
    return false;
  }
  
  public boolean isVirtualScroll()
  {
    return false;
  }
  
  public boolean isClientCache()
  {
    return false;
  }
}
