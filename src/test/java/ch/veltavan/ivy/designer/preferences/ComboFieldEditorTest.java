package ch.veltavan.ivy.designer.preferences;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Restore Defaults on a writable combo, then OK: the preference goes back to its default instead of holding the
 * default as a value of its own. Needs an X display, e.g. Xvfb: DISPLAY set.
 */
class ComboFieldEditorTest
{
  @Test
  void restoreDefaultsOnWritableComboResetsThePreference()
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    Shell shell = new Shell(Display.getDefault());
    try
    {
      var store = new PreferenceStore();
      store.setDefault("method", "none");
      store.setValue("method", "ssl");
      var editor = new ComboFieldEditor("method", "Method:", new String[] {"none", "ssl"}, true, shell);
      editor.setPreferenceStore(store);
      editor.load();
      editor.loadDefault();
      editor.store();
      assertTrue(store.isDefault("method"));
    }
    finally
    {
      shell.dispose();
    }
  }
}
