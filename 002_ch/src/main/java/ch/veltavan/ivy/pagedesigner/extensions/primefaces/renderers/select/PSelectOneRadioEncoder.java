/*
 * Encoder that pairs a PSelectOneRadio with a PSelectOneRadioRenderer and renders through the
 * renderer's public encode method. shouldCopy keeps only element nodes that RendererUtils accepts
 * as select items, the same test PSelectOneRadio.getChildren applies.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.RendererUtils;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.selectoneradio.SelectOneRadio;
import org.w3c.dom.Node;

/**
 * PSelectOneRadioEncoder replaces the work of {@link PSelectOneRadioRenderer}.
 * 
 */
public class PSelectOneRadioEncoder extends AbstractComponentEncoder {

  private final PSelectOneRadioRenderer fRenderer;

  
  /**
   * Constructs a new <code>PSelectOneRadioEncoder</code>.
   */
  public PSelectOneRadioEncoder() {
    super();
    fRenderer = new PSelectOneRadioRenderer();
    PSelectOneRadio radio = new PSelectOneRadio();
    setComponent(radio);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void encode() throws IOException {
    // The cast relies on the PSelectOneRadio registered in the constructor.
    fRenderer.encode(getFacesContext(), (SelectOneRadio) getComponent());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean shouldCopy(Node child) {
    // Non-element nodes, such as whitespace text between tags, return false without calling the
    // helper.
    if (child.getNodeType() == Node.ELEMENT_NODE) {
      return RendererUtils.isSelectItemOrSelectItems(child);
    }
    return false;
  }
}
