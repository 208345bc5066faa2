package ch.veltavan.ivy.pagedesigner.extensions.jsf;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlForm;
import javax.faces.context.FacesContext;

/**
 * Pagedesigner representation for HtmlForm of JSF standard rendlet. This class is use in
 * JSFFormEncoder to properly place a form component in the design time model.
 * That means then that the children (nested components) inside this form will be in 
 * the pagedesign model and can be handled like the standard html 
 */

@NotEmpty
public class JSFForm extends HtmlForm {

  /**
   * Random until setId is called, so each instance has a distinct client id even without an
   * explicit id.
   */
  private String fClientId = UUID.randomUUID().toString();

  /**
   * Children are held here rather than in the superclass; getChildCount and getChildren both read
   * this list.
   */
  private final List<UIComponent> fChildren = new ArrayList<UIComponent>();

  @Override
public String getClientId(FacesContext context) {
    return fClientId;
  }

  @Override
public void setId(String id) {
    super.setId(id);
    // The client id becomes the plain id, with no naming container prefix.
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
}
