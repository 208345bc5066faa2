package ch.veltavan.swt.events;

/**
 * The SWT mouse adapter: override the methods of the events of interest.
 */
public class MouseAdapter extends org.eclipse.swt.events.MouseAdapter
{
}
