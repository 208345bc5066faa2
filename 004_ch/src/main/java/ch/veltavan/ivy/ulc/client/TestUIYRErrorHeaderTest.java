/*
 * Error header variant that reports every change of its text area's text through updateStateULC
 * under the key clientSideText, logging each value.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TestUIYRErrorHeaderTest extends UIYErrorHeader
{
  private static final Logger LOGGER = LogManager.getLogger(TestUIYRErrorHeaderTest.class.getName());

  @Override
  protected void postInitializeState()
  {
    // Assumes the collapsible pane's content holds a component whose first child is the text area;
    // another layout makes these casts or indexes fail.
    JComponent jComponent = (JComponent) this.getBasicCollapsiblePane().getContentPane().getComponents()[0];
    final JTextArea text = (JTextArea) jComponent.getComponents()[0];
    text.getDocument().addDocumentListener(new DocumentListener()
    {

      private void update()
      {
        String textToSet = text.getText();
        LOGGER.log(Level.INFO, "SetTexton [" + text.hashCode() + "]: " + textToSet);
        updateStateULC("clientSideText", textToSet);
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      {
        update();
      }

      @Override
      public void insertUpdate(DocumentEvent e)
      {
        update();
      }

      @Override
      public void removeUpdate(DocumentEvent e)
      {
        update();
      }
    });
    // The listener is attached before the superclass initialization, so text set during it is
    // reported too.
    super.postInitializeState();
  }

}
