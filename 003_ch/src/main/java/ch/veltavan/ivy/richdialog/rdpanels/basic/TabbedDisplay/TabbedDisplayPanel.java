/*
 * A tab-based display that can also be placed as a binary rich dialog panel. initPanel sets
 * capacity, a fixed size and tab placement from a map of optional arguments. setPanelAPI stores
 * the panel API that getPanelAPI and getDisplayParam read later. The start, load, unload and
 * broadcast callbacks do nothing, and finish yields an empty tuple, so the panel returns no data.
 */
package ch.veltavan.ivy.richdialog.rdpanels.basic.TabbedDisplay;

import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.impl.PanelDisplayUtil;
import ch.veltavan.ivy.richdialog.exec.display.impl.TabbedDisplay;
import ch.veltavan.ivy.richdialog.exec.panel.IBinaryRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.scripting.objects.Tuple;

import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.ULCIcon;

import java.util.Map;

/**
 * RichDialogPanel implementation of a TabbedDisplay component.
 *
 */
public class TabbedDisplayPanel extends TabbedDisplay implements
        IBinaryRichDialogPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Null until setPanelAPI runs; getDisplayParam dereferences it, so that setter must be called
     * before any parameter lookup.
     */
    private IRichDialogPanelAPI fImpl;

    public TabbedDisplayPanel(String displayId) {
        super(displayId);

    }

    /**
     * Initializes the panel from the optional arguments capacity, size and
     * tabPlacement.
     */
    public void initPanel(Map<String, Object> optionalArgs) {
        // Each key is checked on its own; a missing key or a value of another type is skipped,
        // leaving the inherited default in place.
        Object obj = optionalArgs.get("capacity");
        if (obj instanceof Integer) {
            getPanelDisplayAPI().setCapacity(((Integer) obj).intValue());
        }
        obj = optionalArgs.get("size");
        if (obj instanceof Dimension) {
            // Preferred, minimum and maximum all get the same Dimension, so a layout that honours
            // these bounds keeps the panel at exactly that size, e.g. 400x300 stays 400x300.
            Dimension d = (Dimension) obj;
            setPreferredSize(d);
            setMinimumSize(d);
            setMaximumSize(d);
        }
        obj = optionalArgs.get("tabPlacement");
        if (obj instanceof Integer) {
            setTabPlacement(((Integer) obj).intValue());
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
