/*
 * Gives the panel displays shared helpers: building a tab or task-pane title from a panel's
 * display info that does not clash with titles already in use, resolving the panel's icon through
 * the icon provider, and reading the current titles of a tabbed pane. Both title and icon come
 * from the panel's display info.
 */
package ch.veltavan.ivy.richdialog.exec.display.impl;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.PanelDisplayInfo;
import ch.veltavan.ivy.richdialog.icons.IIconProvider;
import ch.veltavan.ivy.richdialog.icons.IconProviderManager;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCTabbedPane;
import com.solvozo.base.application.util.ULCIcon;

import org.apache.commons.lang.StringUtils;

public class PanelDisplayUtil
{
  private final static Logger LOGGER = Logger.getClassLogger(PanelDisplayUtil.class);
  
  /**
   * Returns the unique display name which is derived from the user-defined display name and
   * is incremented if the name is already present.
   */
   public static String getUniqueDisplayName(IRichDialogPanel panel, String [] existingDisplayNames)
   {
     // A null proposed name never matches, because equalsIgnoreCase(null) is false, so null is
     // returned unchanged. A null entry in existingDisplayNames throws a NullPointerException.
     String proposedDisplayName = getDisplayInfo(panel).getName();
     int count = 1;
     String uniqueName = proposedDisplayName;
     for(int i = 0; i<existingDisplayNames.length; i++)
     {
       String name = existingDisplayNames[i];
       // The comparison ignores case, so "map" blocks "Map" just as "Map" does.
       if(name.equalsIgnoreCase(uniqueName))
       {
         uniqueName = proposedDisplayName+" "+count;
         count++;
         // After a collision the scan restarts from index 0, because the new candidate may equal a
         // name already passed. Example: proposed "Map" with existing {"Map 1", "Map"} gives "Map
         // 1" on the second entry, then "Map 2" on the rescan, and then no match, so "Map 2" is
         // returned.
         i=-1;
       }
     }
     return uniqueName;
   }

   public static ULCIcon getDisplayIcon(IRichDialogPanel panel)
   {
     String iconUri = getDisplayInfo(panel).getIconUri();
     // Null and "" both mean the panel has no icon, and the provider is not called.
     if(StringUtils.isEmpty(iconUri))
     {
       return null;
     }
     try
     {
       IIconProvider iconProvider = IconProviderManager.getInstance().getIconProvider();
       return iconProvider.getUlcIcon(iconUri);
     }
     catch(Exception ex)
     {
       String msg = panel.getName()+": display icon with uri "+iconUri+" could not be resolved";
       LOGGER.error(msg, ex);
       return null;
     }
   }

   private static PanelDisplayInfo getDisplayInfo(IRichDialogPanel panel)
   {
     return panel.getPanelAPI().getDisplayInfo();    
   }

   public static String[] getTabNames(ULCTabbedPane tabbedPane)
   {
     // Titles are read by tab position, so index i of the result is the title of tab i.
     String[] tabNames = new String[tabbedPane.getTabCount()];
     for (int i = 0; i < tabbedPane.getTabCount(); i++)
     {
       tabNames[i] = tabbedPane.getTitleAt(i);
     }
     return tabNames;
   }
}
