/*
 * Text field variant that reports background, enabled state and tooltip changes of its basic text
 * field through updateStateULC, with listeners added after the superclass initialization.
 */
package ch.veltavan.ivy.ulc.client;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TestUIYTextFieldTest extends UIYTextField
{

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();

    this.getBasicTextField().addPropertyChangeListener("background", new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        Color c = (Color) evt.getNewValue();
        // Sends a plain Color copy with the same RGBA components.
        Color color = new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
        TestUIYTextFieldTest.this.updateStateULC("clientSideBackground", color);
      }
    });

    this.getBasicTextField().addPropertyChangeListener("enabled", new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        // Forwards the new enabled value unchanged under the key enabled.
        updateStateULC("enabled", evt.getNewValue());
      }
    });

    this.getBasicTextField().addPropertyChangeListener("ToolTipText", new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        String toolTipText = getBasicTextField().getToolTipText();
        updateStateULC("clientSideToolTipText", toolTipText);
      }
    });

    // Reports a tooltip already set, since the listener only sees later changes.
    if (getBasicTextField().getToolTipText() != null)
    {
      updateStateULC("clientSideToolTipText", getBasicTextField().getToolTipText());
    }
  }
}
