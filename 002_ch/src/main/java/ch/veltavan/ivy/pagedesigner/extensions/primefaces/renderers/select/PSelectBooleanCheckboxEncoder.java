/*
 * Encoder that creates one PSelectBooleanCheckbox and one PSelectBooleanCheckboxRenderer in its
 * constructor. The checkbox is registered through setComponent, and encode later hands it, with
 * the faces context, to the renderer.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.selectbooleancheckbox.SelectBooleanCheckbox;

/**
 * PSelectBooleanCheckboxEncoder replaces the work of the {@link PSelectBooleanCheckboxRenderer}.
 * 
 */
public class PSelectBooleanCheckboxEncoder extends AbstractComponentEncoder {

  private final PSelectBooleanCheckboxRenderer fRenderer;
  
  /**
   * Constructs a new <code>PSelectBooleanCheckboxEncoder</code>.
   */
  public PSelectBooleanCheckboxEncoder() {
    super();
    fRenderer = new PSelectBooleanCheckboxRenderer();
    PSelectBooleanCheckbox checkbox = new PSelectBooleanCheckbox();
    // Registering the component here is what lets encode fetch it with getComponent.
    setComponent(checkbox);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void encode() throws IOException {
    // The cast relies on the PSelectBooleanCheckbox registered in the constructor, which extends
    // SelectBooleanCheckbox.
    fRenderer.encode(getFacesContext(), (SelectBooleanCheckbox) getComponent());
  }
}
