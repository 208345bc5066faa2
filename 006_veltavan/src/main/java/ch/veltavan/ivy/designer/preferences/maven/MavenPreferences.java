/*
 * Gives central access to the auto-import preference: its default, reading it, a temporary
 * override, opening the preference dialog and adding or removing change listeners, all on the
 * plugin's preference store. Auto-import counts as disabled only when the stored value is false
 * and no temporary context is active. The override is one static flag that EnableTemporary sets
 * when its context is pushed and clears when it is popped.
 */
package ch.veltavan.ivy.designer.preferences.maven;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.context.IExecutionContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class MavenPreferences
{
  public static final String ENABLE_AUTO_IMPORT_OF_REQUIRED_IVY_PROJECTS = "EnableAutoImportOfRequiredIvyProjects";
  /**
   * Must match the class name that MavenPreferencePage.getPageId returns, or the dialog cannot
   * select that page.
   */
  private static final String PREFERENCE_PAGE_ID = "ch.veltavan.ivy.designer.preferences.maven.MavenPreferencePage";
  /**
   * A single static flag shared by every caller. popContext sets it to false rather than restoring
   * an earlier value.
   */
  private static boolean autoImportEnabledTemporary;

  public static void initDefaults()
  {
    IPreferenceStore store = getPreferenceStore();
    // The default is true, so auto-import stays on until the user clears the checkbox.
    store.setDefault(ENABLE_AUTO_IMPORT_OF_REQUIRED_IVY_PROJECTS, true);
  }

  public static IPreferenceStore getPreferenceStore()
  {
    return DesignerIDEPlugin.getDefault().getPreferenceStore();
  }

  public static boolean isAutoImportDisabled()
  {
    return !isAutoImportEnabled();
  }

  private static boolean isAutoImportEnabled()
  {
    // Example: with the stored value false and a temporary context active, this returns true, and
    // isAutoImportDisabled returns false.
    if (autoImportEnabledTemporary || isAutoImportEnabledStatic())
    {
      return true;
    }
    return false;
  }

  private static boolean isAutoImportEnabledStatic()
  {
    return getPreferenceStore().getBoolean(ENABLE_AUTO_IMPORT_OF_REQUIRED_IVY_PROJECTS);
  }

  /**
   * Context to auto import required maven projects even if option from preferences is disabled!
   */
  public static IExecutionContext enableAutoImportTemporaryContext()
  {
    return new EnableTemporary();
  }

  private final static class EnableTemporary extends AbstractExecutionContext
  {
    @Override
    protected void pushContext()
    {
      autoImportEnabledTemporary = true;
    }

    @Override
    protected void popContext()
    {
      autoImportEnabledTemporary = false;
    }
  }

  public static void openPreferenceDialog(Shell shell)
  {
    // Opens the workbench preference dialog with the Maven page selected; the call blocks in open
    // until the dialog closes.
    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
            shell,
            PREFERENCE_PAGE_ID,
            null,
            null);

    dialog.open();
  }

  public static void addListener(IPropertyChangeListener listener)
  {
    getPreferenceStore().addPropertyChangeListener(listener);
  }

  public static void removeListener(IPropertyChangeListener listener)
  {
    getPreferenceStore().removePropertyChangeListener(listener);
  }
}
