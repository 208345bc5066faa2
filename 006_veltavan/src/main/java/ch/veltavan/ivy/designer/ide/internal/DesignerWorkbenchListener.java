/*
 * Runs when the workbench shuts down and applies two exit preferences to every open window. For
 * each page in a window, editors are closed when the close policy is CLOSE_ALL. The window is then
 * switched to the perspective of the switch policy, unless that policy is DO_NOT_SWITCH. Shutdown
 * is never vetoed.
 */
package ch.veltavan.ivy.designer.ide.internal;

import ch.veltavan.ivy.designer.preferences.DesignerSettings;
import ch.veltavan.ivy.designer.preferences.GeneralPreferencePage.CloseEditorPolicy;
import ch.veltavan.ivy.designer.preferences.GeneralPreferencePage.SwitchPerspectivePolicy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

/**
 * We define criterias for closing editors on exit
 */
public class DesignerWorkbenchListener implements IWorkbenchListener
{

  @Override
  public void postShutdown(IWorkbench workbench)
  {
    // do nothing
  }

  @Override
  public boolean preShutdown(IWorkbench workbench, boolean forced)
  {
    IPreferenceStore preferenceStore = DesignerSettings.SINGLETON.getPreferenceStore();
    String closePolicyId = preferenceStore.getString("ch.veltavan.ivy.exit.closeEditorPolicy");
    // valueOf throws IllegalArgumentException when the stored id names no constant, and that
    // exception would leave preShutdown.
    CloseEditorPolicy closePolicy = CloseEditorPolicy.valueOf(closePolicyId);
    // One list is reused for all pages and cleared per page, so editors of an earlier page are
    // never closed through a later page.
    List<IEditorReference> veRefs = new ArrayList<>();
    for (IWorkbenchWindow win : workbench.getWorkbenchWindows())
    {
      for (IWorkbenchPage page : win.getPages())
      {
        veRefs.clear();
        for (IEditorReference edRef : page.getEditorReferences())
        {
          // Only CLOSE_ALL collects editors; any other policy leaves the list empty, so nothing is
          // closed.
          switch (closePolicy)
          {
            case CLOSE_ALL:
              {
                veRefs.add(edRef);
                break;
              }
            default:
              break;
          }
        }
        if (!veRefs.isEmpty())
        {
          IEditorReference[] editors = veRefs.toArray(new IEditorReference[veRefs.size()]);
          // Passing true asks the user to save dirty editors before they close.
          page.closeEditors(editors, true);
        }
      }            
      // The switch policy is read once per window, not once per shutdown.
      String switchPlocyId = preferenceStore.getString("ch.veltavan.ivy.exit.switchPerspectivePolicy");
      SwitchPerspectivePolicy switchPlocy = SwitchPerspectivePolicy.valueOf(switchPlocyId);
      switch (switchPlocy)
      {
        case DO_NOT_SWITCH: //do nothing
          break;
        default:
          try
          {
            // A perspective that fails to open is ignored, so shutdown still continues for the
            // remaining windows.
            workbench.showPerspective(switchPlocy.getPerspectiveKey(), win);
          }
          catch (WorkbenchException ex)
          {
            //ignore
          }
          break;
      }
    }
    // Returning true lets the shutdown proceed.
    return true;
  }
}
