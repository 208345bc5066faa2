/*
 * Encoder that creates a PAutoComplete as its component and renders it with PAutoCompleteRenderer
 * into the faces context buffer.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.autocomplete;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.autocomplete.AutoComplete;
import org.w3c.dom.Node;

public class PAutoCompleteEncoder extends AbstractComponentEncoder
{
  private final PAutoCompleteRenderer fRenderer = new PAutoCompleteRenderer();

  public PAutoCompleteEncoder()
  {
    setComponent(new PAutoComplete());
  }

  @Override
  protected void encode() throws IOException
  {
    // The cast holds because the constructor always installs a PAutoComplete.
    fRenderer.encode(getFacesContext(), (AutoComplete) getComponent());
  }

  @Override
  public boolean shouldCopy(Node child)
  {
    // No DOM children are copied, whatever their node type.
    return false;
  }
}
