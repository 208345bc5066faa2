/*
 * Toolbar action that opens the workbench preference dialog on the engine preference page. The
 * selection provider only goes to the base class; run never reads the selection, so the action
 * works whatever is selected in the tree.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Open the history preferences page.
 */
public class OpenHistoryPreferencesAction extends SelectionProviderAction {

  public OpenHistoryPreferencesAction(ISelectionProvider provider) {
    super(provider, "Open history preferences");
    setImageDescriptor(ImageDescriptor.createFromImage((Image) IconFactory.get().getConfig(Size.SIZE_16)));
    setToolTipText("Opens the history view preferences");
  }

  @Override
  public void run() {
    // The shell argument is null, and the same page ID serves both as the preselected page and as
    // the sole entry of the display filter, so only that page is listed.
    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
            "ch.veltavan.ivy.designer.preferences.EnginePreferencePage",
            new String[] { "ch.veltavan.ivy.designer.preferences.EnginePreferencePage" }, null);
    dialog.open();
  }
}
