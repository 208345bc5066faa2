/*
 * Checks that a configuration from RichDialogStartConfiguration.Builder keeps only the parameters
 * set before toConfiguration. A later change of name and a new age on the same builder leave it
 * with name anna alone.
 */
package ch.veltavan.ivy.richdialog.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class RichDialogStartConfigurationTest
{
  @Test
  void parameterSetAfterToConfigurationLeavesTheConfigurationAsItWas()
  {
    RichDialogStartConfiguration.Builder builder = RichDialogStartConfiguration.create().setParameter("name", "anna");
    RichDialogStartConfiguration configuration = builder.toConfiguration();

    builder.setParameter("name", "otto").setParameter("age", 42);

    assertEquals(Map.of("name", "anna"), configuration.getNamedStartParameter());
  }
}
