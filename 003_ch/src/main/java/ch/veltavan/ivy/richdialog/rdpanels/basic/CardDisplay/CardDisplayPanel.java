/*
 * Exposes a card display as a binary rich dialog panel. initPanel sets capacity, size and gaps
 * from optional arguments, and setPanelAPI stores the panel API that getDisplayParam later reads.
 * The lifecycle callbacks do nothing, and finish returns an empty tuple.
 */
package ch.veltavan.ivy.richdialog.rdpanels.basic.CardDisplay;

import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.impl.CardDisplay;
import ch.veltavan.ivy.richdialog.exec.display.impl.PanelDisplayUtil;
import ch.veltavan.ivy.richdialog.exec.panel.IBinaryRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.scripting.objects.Tuple;

import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.ULCIcon;

import java.util.Map;

public class CardDisplayPanel extends CardDisplay implements IBinaryRichDialogPanel
{
	private static final long serialVersionUID = 1L;
	private IRichDialogPanelAPI fImpl;

	/**
	 * Create the Display.
	 */
	public CardDisplayPanel(String displayId)
	{
		super(displayId);
	}

	@Override
	public void initPanel(Map<String, Object> optionalArgs)
	{
		// Each of the three keys is applied only when its value has the expected type; missing or
		// mistyped entries are skipped, so an empty map leaves the defaults.
		Object obj = optionalArgs.get("capacity");
		if (obj != null && (obj instanceof Integer))
		{
			getPanelDisplayAPI().setCapacity((Integer)obj);
		}
		obj = optionalArgs.get("size");
		if (obj != null && (obj instanceof Dimension))
		{
			// Setting preferred, minimum and maximum to the same Dimension pins the panel to that
			// size in layouts that honour these hints.
			Dimension d = (Dimension)obj;
			setPreferredSize(d);
			setMinimumSize(d);
			setMaximumSize(d);
		}
		obj = optionalArgs.get("padding");
		if (obj != null && (obj instanceof Integer))
		{
			// One value serves both gaps: padding 5 gives a vertical and a horizontal gap of 5
			// each.
			setVgap((Integer)obj);
			setHgap((Integer)obj);
		}
	}

	@Override
	public void setPanelAPI(IRichDialogPanelAPI vcImpl)
	{
		fImpl = vcImpl;
	}

	@Override
	public IRichDialogPanelAPI getPanelAPI()
	{
		return fImpl;
	}

	@Override
	public void start()
	{
		// ignore
	}

	@Override
	public Tuple finish()
	{
		return Tuple.createEmpty();
	}

	@Override
	public void load(IPanelDisplay display)
	{
		// ignore
	}

	@Override
	public void unload(IPanelDisplay display)
	{
		// ignore
	}

	@Override
	public void rdBroadcastReceived(RdBroadcastEvent broadcastEvent)
	{
		// ignore
	}

	@Override
	public ULCIcon getDisplayIcon()
	{
		return PanelDisplayUtil.getDisplayIcon(this);
	}

	@Override
	public String getDisplayParam(String paramName)
	{
		// Depends on setPanelAPI having stored a non-null API beforehand.
		return getPanelAPI().getDisplayInfo().getInfo(paramName);
	}

}
