package ch.veltavan.ivy.richdialog.rdpanels;

import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.panel.IBinaryRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.scripting.objects.Tuple;

/**
 * This base class is parent for all Axon.ivy panel that use the {@link RBoxLayoutPane}. It also implements all
 * methods for which the default implementation is okay. 
 */
public abstract class BinaryRichDialogBoxPanel extends RichDialogBoxPanel implements IBinaryRichDialogPanel
{
	/**
	 * Create a BinaryRichDialogBoxPanel having the default BoxLayout orientation. 
	 */
	protected BinaryRichDialogBoxPanel()
	{
	}
	
	/**
	 * Create a BinaryRichDialogBoxPanel having the BoxLayout orientation specified by @param axis.
	 */
	protected BinaryRichDialogBoxPanel(int axis)
	{
		// The axis goes straight to the box layout superclass; the no-argument constructor keeps
		// that superclass's default orientation.
		super(axis);
	}

	/**
	 * Start, load and unload do nothing here; subclasses override only the hooks they need.
	 */
	@Override
	public void start()
	{
	}

	@Override
	public Tuple finish()
	{
		// Returns an empty tuple rather than null, so a subclass that never overrides finish still
		// yields a result.
		return Tuple.createEmpty();
	}

	@Override
	public void load(IPanelDisplay display)
	{
	}

	@Override
	public void unload(IPanelDisplay display)
	{
	}

	@Override
	public void rdBroadcastReceived(RdBroadcastEvent broadcastEvent)
	{
		// ignore by default
	}

}
