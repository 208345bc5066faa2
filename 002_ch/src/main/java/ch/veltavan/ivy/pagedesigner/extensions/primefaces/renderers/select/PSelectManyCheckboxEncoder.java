/*
 * Encoder that pairs a PSelectManyCheckbox with a PSelectManyCheckboxRenderer and renders through
 * the renderer's public encode method. shouldCopy keeps only element nodes that RendererUtils
 * accepts as select items, the same test PSelectManyCheckbox.getChildren uses.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.RendererUtils;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.selectmanycheckbox.SelectManyCheckbox;
import org.w3c.dom.Node;

/**
 * PSelectManyCheckboxEncoder replaces the work of {@link PSelectManyCheckboxRenderer}.
 * 
 */
public class PSelectManyCheckboxEncoder extends AbstractComponentEncoder {

  private final PSelectManyCheckboxRenderer fRenderer;

  
  /**
   * Constructs a new <code>PSelectManyCheckboxEncoder</code>.
   */
  public PSelectManyCheckboxEncoder() {
    super();
    fRenderer = new PSelectManyCheckboxRenderer();
    PSelectManyCheckbox manyCheckbox = new PSelectManyCheckbox();
    setComponent(manyCheckbox);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void encode() throws IOException {
    // The cast relies on the PSelectManyCheckbox registered in the constructor.
    fRenderer.encode(getFacesContext(), (SelectManyCheckbox) getComponent());
  }

  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean shouldCopy(Node child) {
    // Text, comment and other non-element nodes are rejected before the helper is asked; for
    // example, whitespace between tags returns false.
    if (child.getNodeType() == Node.ELEMENT_NODE) {
      return RendererUtils.isSelectItemOrSelectItems(child);
    }
    return false;
  }
}
