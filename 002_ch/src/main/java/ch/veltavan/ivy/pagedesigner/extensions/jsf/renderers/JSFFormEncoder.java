package ch.veltavan.ivy.pagedesigner.extensions.jsf.renderers;

import ch.veltavan.ivy.pagedesigner.extensions.jsf.JSFForm;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.myfaces.renderkit.html.HtmlFormRenderer;

/**
 * Pagedesigner rendering (ODR) for HtmlForm of JSF standard rendlet. This class renders a
 * JSFForm to properly place a form component in the design time model.
 * That means then that the children (nested components) inside this form will be
 * in the pagedesign model and can be handled like the standard html
 */

public class JSFFormEncoder extends AbstractComponentEncoder
{

  /**
   * View state and hidden fields are suppressed, so only the form markup and its children appear
   * in the design-time output.
   */
  private final HtmlFormRenderer fRenderer = new HtmlFormRenderer() {
    // no view state and hidden fields are rendered
    @Override
    protected void renderViewStateAndHiddenFields(FacesContext facesContext,
        UIComponent component)
        throws IOException
    {
    }
  };

  public JSFFormEncoder()
  {
    // Each encoder owns one JSFForm instance.
    setComponent(new JSFForm());
  }

  @Override
  protected void encode() throws IOException
  {
    UIComponent component = getComponent();
    // Both calls are needed: begin opens the form tag and end closes it.
    fRenderer.encodeBegin(getFacesContext(), component);
    fRenderer.encodeEnd(getFacesContext(), component);
  }
}
