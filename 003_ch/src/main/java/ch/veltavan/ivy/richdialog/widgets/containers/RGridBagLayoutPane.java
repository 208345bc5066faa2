/*
 * A grid-bag layout pane extended into a rich container and stylable widget. A RichContainerImpl
 * held in fImpl answers container context, post-add handling, enabled state and every style call.
 * The only constructor takes no arguments; it runs the superclass constructor and then initialize.
 * Child additions go to the superclass first and then to the delegate's postAdding with the same
 * constraints.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;
import ch.veltavan.ivy.ulc.server.ULCYGridBagLayoutPane;

import com.solvozo.base.application.ULCComponent;

/** 
 * RGridBagLayoutPane
 */
public class RGridBagLayoutPane 
	extends ULCYGridBagLayoutPane
	implements IRichContainer, IStylableWidget
{

	/**
	 * One delegate object serves as panel, component and container API alike.
	 */
	private IRichContainerAPI	fImpl; 
	
	/**
	 * Default constructor.
	 */
	public RGridBagLayoutPane()
	{
		super();	
		initialize();
	}

	private void initialize() 
	{
		fImpl = new RichContainerImpl<RGridBagLayoutPane>(this);
	}


	
	public ULCYContainerContext getContainerContext()
	{
		return fImpl.getContainerContext();
	}

	protected ULCComponent addImpl(ULCComponent toAdd, Object constraints)
	{
		// The constraints object reaches both the superclass and postAdding unchanged; the
		// delegate's return value is what callers get back.
		return fImpl.postAdding(super.addImpl(toAdd, constraints), constraints);
	}	


	
	public IPanelComponentAPI getPanelComponentAPI()
	{
		return fImpl;
	}
	
	public IRichComponentAPI getRichComponentAPI()
	{
		return fImpl;
	}	

	public IRichContainerAPI getRichContainerAPI()
	{
		return fImpl;
	}
	
	
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		// The pane is updated first, then the delegate.
		fImpl.setEnabled(enable);
	}

	
	
		
	public String getStyle()
	{
		return fImpl.getStyle();
	}
	public void setStyle(String newStyle)
	{
		// expand macros in the style before applying it
		fImpl.setStyle((String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(MacroExpandAspect.aspectOf(), newStyle));
	}
	public String getStyleProperties()
	{
		return fImpl.getStyleProperties();
	}
	public void setStyleProperties(String newStyleProperties)
	{
		fImpl.setStyleProperties(newStyleProperties);
	}
	public void setupStyle()
	{
		// Both setup calls are forwarded as they are; this class adds no styling logic of its own.
		fImpl.setupStyle();
	}
	public void setupLayoutStyle()
	{
		fImpl.setupLayoutStyle();
	}
	
	
}
