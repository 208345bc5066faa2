/*
 * Combo box variant that reports client-side changes of its background and tooltip through
 * updateStateULC, under the keys clientSideBackground and clientSideToolTipText. The listeners are
 * added after the superclass initialization in postInitializeState.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TestUIYComboBoxTest extends UIYComboBox
{

  private static final Logger LOGGER = LogManager.getLogger(TestUIYComboBoxTest.class.getName());

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();

    getBasicComboBox().addPropertyChangeListener("background", new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        Color c = (Color) evt.getNewValue();
        // Rebuilds the new value as a plain Color with the same red, green, blue and alpha
        // components before it is sent.
        Color color = new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
        TestUIYComboBoxTest.this.updateStateULC("clientSideBackground", color);
      }
    });

    getBasicComboBox().addPropertyChangeListener("ToolTipText", new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        String toolTipText = getBasicComboBox().getToolTipText();
        LOGGER.log(Level.INFO, "UIRTextField set ToolTip: '" + toolTipText + "'");
        updateStateULC("clientSideToolTipText", toolTipText);
      }
    });

    // The tooltip listener fires only on later changes, so an already-set tooltip is reported once
    // here.
    if (getBasicComboBox().getToolTipText() != null)
    {
      updateStateULC("clientSideToolTipText", getBasicComboBox().getToolTipText());
    }
  }
}
