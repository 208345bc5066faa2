/*
 * Encoder for PFieldset: the constructor registers a new PFieldset, and encode creates a fresh
 * FieldsetRenderer on each call and runs only its encodeEnd. shouldCopy refuses JSF facet nodes
 * and leaves every other node to the base class.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.fieldset;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import javax.faces.component.UIComponent;

import org.primefaces.component.fieldset.FieldsetRenderer;
import org.w3c.dom.Node;

public class PFieldsetEncoder extends AbstractComponentEncoder
{
  public PFieldsetEncoder()
  {
    super();
    setComponent(new PFieldset());
  }
  
  @Override
  protected void encode() throws IOException
  {
    UIComponent component = getComponent();
    FieldsetRenderer fRenderer = new FieldsetRenderer();
    // Only encodeEnd is called, unlike PDataTableEncoder, which also calls encodeBegin.
    fRenderer.encodeEnd(getFacesContext(), component);
  }
  
  @Override
  public boolean shouldCopy(Node child)
  {
    if (PrimefacesTagConverterHelper.isJSFFacet(child))
    {
      return false;
    }
    return super.shouldCopy(child);
  }
}
