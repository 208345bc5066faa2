/*
 * Fieldset component whose legend is validated every time it is read. getLegend passes the
 * required element, the attribute name legend and the stored text to AttributeValidator, checks
 * the text for special characters under the label Fieldset's legend, and returns the validation
 * result. The annotations check the legend binding with CMSValidator and require a non-empty
 * legend, marked as having a matching facet.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.fieldset;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IRequiredElementComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.AttributeValidator;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Attribute;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.CMSValidator;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.fieldset.Fieldset;
import org.w3c.dom.Element;

@CorrectBinding(bindings = { @Binding(attribute = "legend", validatorClass = CMSValidator.class)})
@NotEmpty(visualAttrs = { @Attribute(name = "legend", hasCorrespondingFacet = true) })
public class PFieldset extends Fieldset implements IContentEditableComponent, IRequiredElementComponent
{
  private String fClientId;
  // Raw legend as set, read back only through the validation in getLegend.
  private String fLegend;
  private Element fElement;
  
  public PFieldset()
  {
    super();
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
  
  @Override
  public void setLegend(String legend)
  {
    this.fLegend = legend;
  }
  
  @Override
  public String getLegend()
  {
    // Validation runs on each read, not on setLegend, so a legend or element changed later is
    // checked again. fElement is null until setRequiredElement runs.
    return AttributeValidator.initialize(this.fElement, "legend", this.fLegend).validateSpecialCharacters("Fieldset's legend").getValidationResult();
  }
  
  @Override
  public void setRequiredElement(Element element) 
  {
    this.fElement = element;
  }
}
