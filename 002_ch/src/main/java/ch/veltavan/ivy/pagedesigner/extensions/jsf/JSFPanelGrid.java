package ch.veltavan.ivy.pagedesigner.extensions.jsf;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.ElementNode;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlPanelGrid;
import javax.faces.context.FacesContext;

/**
 * Pagedesigner representation for HtmlPanelGrid of JSF standard rendlet. This
 * class is use in JSFPanelGridEncoder to properly place a panelGrid component
 * in the design time model. That means then that the children (nested
 * components) inside this panelGrid will be in the pagedesign model and can be
 * handled like the standard html
 */

@NotEmpty(ignore = @ElementNode(name = "facet"))
public class JSFPanelGrid extends HtmlPanelGrid implements IContentEditableComponent {

  /**
   * Random until setId is called, so every grid has a distinct client id.
   */
  private String fClientId = UUID.randomUUID().toString();

  private final List<UIComponent> fChildren = new ArrayList<UIComponent>();

  /**
   * getFacets and getFacet use this same map, so a facet put through getFacets is found by
   * getFacet.
   */
  private final Map<String, UIComponent> fFacets = new HashMap<String, UIComponent>();
  /**
   * One column unless setColumns is given a positive value.
   */
  private int fColumns = 1;

  @Override
  public String getClientId(FacesContext context) {
    return fClientId;
  }

  @Override
  public void setId(String id) {
    super.setId(id);
    fClientId = id;
  }

  @Override
  public int getChildCount() {
    return fChildren.size();
  }

  @Override
  public List<UIComponent> getChildren() {
    return fChildren;
  }

  @Override
  public Map<String, UIComponent> getFacets() {
    return fFacets;
  }

  @Override
  public UIComponent getFacet(String facet) {
    return fFacets.get(facet);
  }

  @Override
  public void setColumns(int columns) {
    // Zero or negative values are ignored and the previous count kept, so getColumns always
    // returns at least 1.
    if (columns > 0) {
      fColumns = columns;
    }
  }

  @Override
  public int getColumns() {
    return fColumns;
  }

  @Override
  public boolean isContentEditable() {
    // The grid content is always editable in the designer.
    return true;
  }
}
