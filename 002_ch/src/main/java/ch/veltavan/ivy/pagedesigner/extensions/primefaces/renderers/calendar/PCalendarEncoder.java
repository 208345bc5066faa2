/*
 * Renders a PCalendar, created in the constructor, by running encodeBegin and then encodeEnd on a
 * PCalendarRenderer.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.calendar;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import javax.faces.component.UIComponent;

import org.primefaces.component.calendar.CalendarRenderer;

public class PCalendarEncoder extends AbstractComponentEncoder
{

  /**
   * The field is typed as the base renderer, but the encodeEnd call below still dispatches to the
   * PCalendarRenderer override.
   */
  private final CalendarRenderer fRenderer = new PCalendarRenderer();
  
  public PCalendarEncoder()
  {
    setComponent(new PCalendar());
  }
  
  /**
   * @see ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder#encode()
   */
  @Override
  protected void encode() throws IOException
  {
    UIComponent cmp = getComponent();
    // Begin runs first and end second, mirroring the JSF encode cycle; the overriding end step is
    // what writes the markup and script.
    this.fRenderer.encodeBegin(getFacesContext(), cmp);
    this.fRenderer.encodeEnd(getFacesContext(), cmp);
  }
  
}
