/*
 * A CommandLinkRenderer whose ajax and non-ajax request builders both yield null, in place of a
 * request script built from the link's form, source, decode parameter or submit flag.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button;

import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;

import org.primefaces.component.api.AjaxSource;
import org.primefaces.component.commandlink.CommandLinkRenderer;

public class PCommandLinkRenderer extends CommandLinkRenderer
{

  protected <T extends UIComponent & AjaxSource> String buildAjaxRequest(
      FacesContext context, T source, UIForm form)
  {
    return null;
  }

  protected String buildNonAjaxRequest(FacesContext context, UIComponent component,
      UIComponent form, String decodeParam, boolean submit)
  {
    return null;
  }
  
}
