package ch.veltavan.swt.events;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * The SWT selection adapter, with factories that make a listener of a lambda for the common case
 * of reacting to a selection only.
 */
public class SelectionAdapter extends org.eclipse.swt.events.SelectionAdapter
{
  /**
   * @return a listener that runs the action when the widget is selected
   */
  public static SelectionListener onWidgetSelected(Runnable action)
  {
    return SelectionListener.widgetSelectedAdapter(event -> action.run());
  }

  /**
   * @return a listener that hands the event to the action when the widget is selected
   */
  public static SelectionListener onWidgetSelected(Consumer<SelectionEvent> action)
  {
    return SelectionListener.widgetSelectedAdapter(action);
  }
}
