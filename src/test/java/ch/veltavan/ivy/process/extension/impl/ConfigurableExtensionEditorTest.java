/*
 * Checks that setting one property on a ConfigurableExtensionEditor keeps the properties it
 * already had.
 */
package ch.veltavan.ivy.process.extension.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.extension.IProcessExtensionConfigurationEditorEnvironment;

import org.junit.jupiter.api.Test;

@SuppressWarnings("removal")
class ConfigurableExtensionEditorTest
{
  @Test
  void settingPropertyKeepsExistingConfiguration()
  {
    var editor = new ConfigurableExtensionEditor()
    {
      @Override
      public void setEnvironment(IProcessExtensionConfigurationEditorEnvironment environment)
      {}
    };
    // The colon is escaped as properties text writes it.
    editor.setConfiguration("url=http\\://host\n");

    editor.setBeanConfigurationProperty("user", "bob");

    // The old property survives the new one and is read back without the escape.
    assertEquals("http://host", editor.getBeanConfigurationProperty("url"));
  }
}
