/*
 * Encoder that builds a PSelectOneMenu and renders it with the stock SelectOneMenuRenderer through
 * its public encodeEnd, not through a subclass. shouldCopy accepts the DOM children that
 * RendererUtils recognizes as select items, the same test PSelectOneMenu.getChildren uses.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.RendererUtils;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.selectonemenu.SelectOneMenuRenderer;
import org.w3c.dom.Node;

/**
 * PSelectOneMenuEncoder replaces the work of {@link SelectOneMenuRenderer}.
 * 
 */
public class PSelectOneMenuEncoder extends AbstractComponentEncoder {

  private final SelectOneMenuRenderer fRenderer;

  
  /**
   * Constructs a new <code>PSelectOneMenuEncoder</code>.
   */
  public PSelectOneMenuEncoder() {
    super();
    fRenderer = new SelectOneMenuRenderer();
    PSelectOneMenu menu = new PSelectOneMenu();
    setComponent(menu);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void encode() throws IOException {
    // Because encodeEnd is public and takes a plain UIComponent, no cast or wrapper renderer is
    // needed; encodeBegin is not called.
    fRenderer.encodeEnd(getFacesContext(), getComponent());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean shouldCopy(Node child) {
      // Unlike the radio and many-checkbox encoders, the node type is not checked first, so
      // non-element nodes go straight to the helper.
      return RendererUtils.isSelectItemOrSelectItems(child);
  }
}
