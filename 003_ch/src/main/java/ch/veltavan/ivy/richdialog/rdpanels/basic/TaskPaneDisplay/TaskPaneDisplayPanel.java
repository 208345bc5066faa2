/*
 * A task-pane display that can also be used as a binary rich dialog panel. initPanel reads
 * capacity, a fixed size and the single-open-pane flag from a map of optional arguments.
 * setPanelAPI stores the panel API that getPanelAPI and getDisplayParam use afterwards. The start,
 * load, unload and broadcast callbacks are empty, and finish hands back an empty tuple.
 */
package ch.veltavan.ivy.richdialog.rdpanels.basic.TaskPaneDisplay;

import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.impl.PanelDisplayUtil;
import ch.veltavan.ivy.richdialog.exec.display.impl.TaskPaneDisplay;
import ch.veltavan.ivy.richdialog.exec.panel.IBinaryRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.scripting.objects.Tuple;

import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.ULCIcon;

import java.util.Map;

/**
 * RichDialogPanel implementation of a TaskPaneDisplay component.
 *
 */
public class TaskPaneDisplayPanel extends TaskPaneDisplay implements
        IBinaryRichDialogPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Stays null until setPanelAPI runs; getDisplayParam calls through it, so that setter has to
     * run before any display parameter is requested.
     */
    private IRichDialogPanelAPI fImpl;

    public TaskPaneDisplayPanel(String displayId) {
        super(displayId);

    }

    /**
     * Initializes the panel from the optional arguments capacity, size and
     * singleTaskPaneOpen.
     */
    public void initPanel(Map<String, Object> optionalArgs) {
        // Absent keys or values of the wrong type, such as a String "5" for capacity, are ignored
        // rather than converted.
        Object obj = optionalArgs.get("capacity");
        if (obj instanceof Integer) {
            getPanelDisplayAPI().setCapacity(((Integer) obj).intValue());
        }
        obj = optionalArgs.get("size");
        if (obj instanceof Dimension) {
            // The one Dimension becomes the preferred, minimum and maximum size alike, which fixes
            // the panel's extent.
            Dimension d = (Dimension) obj;
            setPreferredSize(d);
            setMinimumSize(d);
            setMaximumSize(d);
        }
        obj = optionalArgs.get("singleTaskPaneOpen");
        // Only a Boolean is honoured; a String "true" leaves the inherited setting unchanged.
        if (obj instanceof Boolean) {
            setSingleTaskPaneOpen(((Boolean) obj).booleanValue());
        }
    }

    public void setPanelAPI(IRichDialogPanelAPI panelAPI) {
        fImpl = panelAPI;
    }

    @Override
    public IRichDialogPanelAPI getPanelAPI() {
        return fImpl;
    }

    public void start() {
    }

    public Tuple finish() {
        return Tuple.createEmpty();
    }

    public void load(IPanelDisplay panelDisplay) {
    }
    
    public void unload(IPanelDisplay panelDisplay) {
    }
    
    public void rdBroadcastReceived(RdBroadcastEvent broadcastEvent) {
    }

    public ULCIcon getDisplayIcon() {
        return PanelDisplayUtil.getDisplayIcon(this);
    }

    public String getDisplayParam(String paramName) {
        return getPanelAPI().getDisplayInfo().getInfo(paramName);
    }

}
