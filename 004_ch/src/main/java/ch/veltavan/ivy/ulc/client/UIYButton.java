package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ulc.vwidget.client.UIVButton;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class UIYButton extends UIVButton
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    JButton basicObject = (JButton) super.createBasicObject(arguments);
    /*
     * Lets the focused button react to the enter key with the same actions it
     * uses for pressing and releasing the space key.
     */
    basicObject.registerKeyboardAction(
        basicObject.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
    // The release stroke needs its own mapping. Space arms the button on press and fires it on
    // release, so mapping only the press would leave Enter without a click.
    basicObject.registerKeyboardAction(
        basicObject.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
    return basicObject;
  }
}
