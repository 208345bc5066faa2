package ch.veltavan.ivy.richdialog.rdpanels;

import ch.veltavan.ivy.richdialog.exec.display.impl.PanelDisplayUtil;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.widgets.containers.RBoxLayoutPane;

import com.solvozo.base.application.util.ULCIcon;

import java.util.Map;

/**
 * This base class is parent for all Axon.ivy panels that use the {@link RBoxLayoutPane}.<br>
 * It implements basic functions:
 * <ul>
 * <li>Implements {@link IRichDialogPanel}</li>
 * <li>Accessor methods to router implementation {@link #getPanelAPI()}</li>
 * <li>Load the icon {@link #getDisplayIcon()}</li>
 * <li>Provides access to the DisplayDescriptors parameters {@link #getDisplayParam(String)}</li>
 * </ul>
 */
public abstract class RichDialogBoxPanel extends RBoxLayoutPane implements IRichDialogPanel
{
	/**
	 * Stays null until setPanelAPI is called, and nothing here checks for that.
	 */
	private IRichDialogPanelAPI fPanelImpl;

	
	/**
	 * Create a RichDialogBoxPanel having the default BoxLayout orientation. 
	 */
	protected RichDialogBoxPanel()
	{
	}
	
	/**
	 * Create a RichDialogBoxPanel having the BoxLayout orientation specified by @param axis.
	 */
	protected RichDialogBoxPanel(int axis)
	{
		// The axis goes straight to the box layout superclass; the no-argument constructor keeps
		// its default orientation.
		super(axis);
	}
	
	
	/**
	 * Get the Rich Dialog panel router implementation.
	 * 
	 * @return router implementation
	 */
	public IRichDialogPanelAPI getPanelAPI()
	{
		return fPanelImpl;
	}

	@Override
	public void setPanelAPI(IRichDialogPanelAPI vcImpl)
	{
		fPanelImpl = vcImpl;
	}

	@Override
	public void initPanel(Map<String, Object> optionalArgs)
	{
	}

	@Override
	public ULCIcon getDisplayIcon()
	{
		// Icon lookup is left to the shared helper, given this panel.
		return PanelDisplayUtil.getDisplayIcon(this);
	}

	@Override
	public String getDisplayParam(String paramName)
	{
		// Throws a NullPointerException if setPanelAPI has not run yet; otherwise returns whatever
		// the display info holds for that name.
		return getPanelAPI().getDisplayInfo().getInfo(paramName);
	}

}
