/*
 * A CalendarRenderer whose encodeEnd writes the markup and script, turning the component's value
 * into text with toString.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.calendar;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.calendar.Calendar;
import org.primefaces.component.calendar.CalendarRenderer;

public class PCalendarRenderer extends CalendarRenderer
{

  @Override
  public void encodeEnd(FacesContext context, UIComponent component) throws IOException
  {
    Calendar calendar = (Calendar) component;
    // A null value becomes "" and any other value uses its toString, so Integer 5 gives "5"; no
    // converter is consulted.
    encodeMarkup(context, calendar, calendar.getValue() == null ? "" : calendar.getValue().toString());
    // The script step receives null as its third argument.
    encodeScript(context, calendar, null);
  }
  
}
