/*
 * Checks that a RegexComponentChooser for the pattern Save rejects a JLabel built from an icon
 * alone, whose text is therefore null.
 */
package ch.veltavan.ivy.richdialog.testframework.operator;

import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class RegexComponentChooserTest
{
  @Test
  void labelShowingOnlyAnIconDoesNotMatch()
  {
    RegexComponentChooser chooser = new RegexComponentChooser("Save");

    assertFalse(chooser.checkComponent(new JLabel(new ImageIcon())));
  }
}
