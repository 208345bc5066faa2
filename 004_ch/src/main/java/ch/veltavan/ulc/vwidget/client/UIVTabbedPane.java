/*
 * Makes the base tabbed pane create a VTabbedPane, which is given this wrapper, as its basic
 * object.
 */
package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UITabbedPane;

/**
 * Custom tabbed pane class
 */
public class UIVTabbedPane extends UITabbedPane
{
    @Override
    protected Object createBasicObject (Object[] arguments)
    {
        return new VTabbedPane(this);
    }

}
