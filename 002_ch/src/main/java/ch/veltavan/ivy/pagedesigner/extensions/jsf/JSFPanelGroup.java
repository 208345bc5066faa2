package ch.veltavan.ivy.pagedesigner.extensions.jsf;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;

/**
 * Pagedesigner representation for HtmlPanelGroup of JSF standard rendlet. This
 * class is use in JSFPanelGroupEncoder to properly place a panelGroup
 * component in the design time model. That means then that the children (nested
 * components) inside this panelGroup will be in the pagedesign model and can be
 * handled like the standard html
 */

@NotEmpty
public class JSFPanelGroup extends HtmlPanelGroup {

  private String fClientId = UUID.randomUUID().toString();

  private final List<UIComponent> fChildren = new ArrayList<UIComponent>();
  /**
   * Replaces the superclass attribute map. The style and styleClass setters copy their values here
   * so getAttributes exposes them.
   */
  private final Map<String,Object> fAttributes = new HashMap<String,Object>();

  public JSFPanelGroup() {
    // Every instance starts with this single entry, value 1L, before any style is set.
    fAttributes.put("oam.COMMON_PROPERTIES_MARKED", Long.valueOf(1));
  }

  @Override
  public String getClientId(FacesContext context) {
    return fClientId;
  }

  @Override
  public void setStyle(String style) {
    super.setStyle(style);
    fAttributes.put("style", style);
  }

  @Override
  public void setStyleClass(String styleClass) {
    super.setStyleClass(styleClass);
    fAttributes.put("styleClass", styleClass);
  }

  @Override
  public void setId(String id) {
    super.setId(id);
    // The client id becomes the plain id, with no prefix.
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
  public Map<String, Object> getAttributes() {
    return fAttributes;
  }
}
