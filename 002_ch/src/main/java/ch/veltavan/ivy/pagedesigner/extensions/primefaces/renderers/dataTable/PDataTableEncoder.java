/*
 * Encoder that renders a PDataTable through PrimeFaces' DataTableRenderer. The constructor creates
 * the renderer and registers a new PDataTable with setComponent, and encode passes whatever
 * getComponent returns to encodeBegin and then to encodeEnd.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.dataTable;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import javax.faces.component.UIComponent;

import org.primefaces.component.datatable.DataTableRenderer;

public class PDataTableEncoder extends AbstractComponentEncoder
{
  private final DataTableRenderer fRenderer;

  @Override
  protected void encode() throws IOException
  {
    UIComponent component = getComponent();
    this.fRenderer.encodeBegin(getFacesContext(), component);
    this.fRenderer.encodeEnd(getFacesContext(), component);
  }
  
  public PDataTableEncoder()
  {
    super();
    this.fRenderer = new DataTableRenderer();
    PDataTable dataTabled = new PDataTable();
    setComponent(dataTabled);
  }
}
