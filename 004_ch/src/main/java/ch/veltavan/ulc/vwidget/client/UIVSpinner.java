/*
 * Wraps the base spinner so that letters can be blocked from being typed into its text field.
 * setCharacterEnabled(false) attaches a key listener that consumes typed letters, and
 * setCharacterEnabled(true) detaches it. getTextField reaches the field through the spinner's
 * default editor and returns null for any other kind of editor.
 */
package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UISpinner;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

public class UIVSpinner extends UISpinner
{

    private static final Logger LOGGER = LogManager.getLogger(UIVSpinner.class.getName());

    private boolean fCharacterEnabled;

    public JSpinner getSpinner ()
    {
        return getBasicSpinner();
    }

    public void setCharacterEnabled (boolean characterEnabled)
    {
        this.fCharacterEnabled = characterEnabled;
        JFormattedTextField txtField = getTextField();
        if (!characterEnabled)
        {
            // Removing the listener before adding it keeps it registered at most once, so repeated
            // calls with false don't stack duplicate listeners.
            txtField.removeKeyListener(spinnerKeyListener);
            txtField.addKeyListener(spinnerKeyListener);
        }
        else
        {
            txtField.removeKeyListener(spinnerKeyListener);
        }
    }

    public JFormattedTextField getTextField ()
    {
        JComponent editor = getSpinner().getEditor();
        if (editor instanceof JSpinner.DefaultEditor)
        {
            return ((JSpinner.DefaultEditor) editor).getTextField();
        }
        LOGGER.warning("Unexpected editor type: " + getSpinner().getEditor().getClass() + " isn't a descendant of DefaultEditor");
        return null;
    }

    public boolean isCharacterEnabled ()
    {
        return fCharacterEnabled;
    }

    // swallows typed letters while characters are disabled
    private KeyAdapter spinnerKeyListener = new KeyAdapter()
    {
        @Override
        public void keyTyped (KeyEvent keyEvent)
        {
            char keyChar = keyEvent.getKeyChar();
            if (Character.isLetter(keyChar))
            {

                // Consuming the typed event stops the field from inserting the letter, while
                // digits, signs and other non-letters still pass through.
                keyEvent.consume();
            }
        }

    };

}
