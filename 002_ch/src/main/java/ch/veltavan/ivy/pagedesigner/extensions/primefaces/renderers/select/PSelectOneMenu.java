/*
 * One-menu component for the designer preview that builds its child select items lazily from a DOM
 * element set through setRequiredElement. The list is cached after the first getChildren or
 * getChildCount call. The client id is a random UUID until setId replaces it. getVar and
 * getAppendTo always return null. The annotations check for selectItem or selectItems children at
 * information level and check the value binding with the data class validator.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.RendererUtils;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IRequiredElementComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.ElementNode;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredChildren;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.DataClassValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.selectonemenu.SelectOneMenu;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * PSelectOneMenu replaces its super classes work.
 * 
 */
@RequiredChildren(children = { @ElementNode(name = "selectItem", nameAlt = "selectItems") }, level = ValidationLevel.INFORMATION)
@CorrectBinding(bindings = @Binding(attribute = "value", validatorClass = DataClassValidator.class))
public class PSelectOneMenu extends SelectOneMenu implements IContentEditableComponent, IRequiredElementComponent {

  /**
   * Will be generated on construction and set to the ID, if the ID is ever set
   *
   */
  private String fClientId = UUID.randomUUID().toString();

  /**
   * the required element
   *
   */
  private Element fElement;

  /**
   * the children
   *
   */
  private List<UIComponent> fChildren;

  /**
   * {@inheritDoc}
   */
  @Override
  public String getClientId(FacesContext context) {
    // The context is ignored, so the result is the constructor's UUID or the last id passed to
    // setId, never prefixed.
    return fClientId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setId(String id) {
    super.setId(id);
    // Keeps getClientId equal to the id; a null id makes getClientId return null.
    fClientId = id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getVar() {
    // no var is ever set
    return null;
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
    // Must be set before the first getChildren or getChildCount, since a null element throws
    // there. Setting it afterwards has no effect on children already cached.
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
      // Non-element nodes such as whitespace text are skipped by the helper; for example, text,
      // selectItem, text, selectItems gives two children.
      NodeList childNodes = fElement.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++) {
        if (RendererUtils.isSelectItemOrSelectItems(childNodes.item(i))) {
          // The cast is only valid because the helper accepts element nodes alone.
          Element selectItemElement = (Element) childNodes.item(i);
          fChildren.add(RendererUtils.createSelectItem(selectItemElement));
        }
      }
    }
    // Returns the same cached list on every call after the first.
    return fChildren;
  }

  public int getChildCount() {
    // Goes through getChildren so the count reflects the built list and triggers the build on
    // first use.
    return getChildren().size();
  }

  public String getAppendTo() {
    // Returns null whatever appendTo attribute may be configured.
    return null;
  }

}
