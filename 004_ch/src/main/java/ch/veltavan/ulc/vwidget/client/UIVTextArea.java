/*
 * Makes the base text area create a VTextArea, which is given this wrapper, as its basic object.
 */
package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UITextArea;

/**
 * Custom text area class
 */
public class UIVTextArea extends UITextArea
{
    @Override
    protected Object createBasicObject (Object[] arguments)
    {
        return new VTextArea(this);
    }
}
