/*
 * A PrimeFaces output label whose client id is fixed instead of being built from the view tree,
 * and which reports itself as content-editable. The class annotation ties the value attribute to
 * CMSValidator. Escaping is forced on whatever the page sets.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.output;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.CMSValidator;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.outputlabel.OutputLabel;

@CorrectBinding(bindings = 
{
	@Binding(attribute="value", validatorClass = CMSValidator.class)
})
public class POutputLabel extends OutputLabel implements IContentEditableComponent
{

  // Starts as a random UUID so getClientId has a value even if setId is never called.
  private String fClientId = UUID.randomUUID().toString();

  @Override
  public String getClientId(FacesContext context)
  {
    return fClientId;
  }

  @Override
  public void setId(String id)
  {
    super.setId(id);
    // getClientId returns exactly this value, e.g. setId("title") gives client id "title" with no
    // container prefix.
    fClientId = id;
  }

  @Override
  public boolean isContentEditable()
  {
    return true;
  }
  
  // Always true, so an escape attribute set to false on the page has no effect.
  @Override
  public boolean isEscape() {
	  return true;
  }
}
