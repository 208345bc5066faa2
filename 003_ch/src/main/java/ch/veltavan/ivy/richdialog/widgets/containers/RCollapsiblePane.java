/*
 * Wraps the collapsible pane widget so it also acts as a rich container and stylable widget.
 * Container context, post-add handling, enabled state and style calls are all handed to one
 * RichContainerImpl held in fImpl. Each constructor runs the superclass constructor first and then
 * initialize. addImpl can also create the delegate, so whichever of the two runs first creates it
 * and the other keeps it.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYCollapsiblePane;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;

/** 
 * RCollapsiblePane 
 */
public class RCollapsiblePane 
	extends ULCYCollapsiblePane
	implements IRichContainer, IStylableWidget
{

	/**
	 * The single delegate behind the panel, component and container API getters; once set it is
	 * never replaced, because initialize assigns only while it is null.
	 */
	private IRichContainerAPI	fImpl; 
	
	
	
	/**
	 * Default constructor.
	 */
	public RCollapsiblePane()
	{
		super();	
		initialize();
	}
	public RCollapsiblePane(int orientation)
	{
		super(orientation);
		initialize();
	}
	public RCollapsiblePane(ULCContainer layoutContainer)
	{
		super(layoutContainer);
		initialize();
	}
	public RCollapsiblePane(int orientation, ULCContainer layoutContainer)
	{
		super(orientation, layoutContainer);
		initialize();
	}
	
	/**
	 * The null guard keeps an instance that addImpl may already have created during the superclass
	 * constructor.
	 */
	private void initialize() 
	{
		if (fImpl==null)
		{	
			fImpl = new RichContainerImpl<RCollapsiblePane>(this);
		}
	}


	
	public ULCYContainerContext getContainerContext()
	{
		return fImpl.getContainerContext();
	}

	protected ULCComponent addImpl(ULCComponent toAdd, Object constraints)
	{
		// fImpl might still be null here
		if (fImpl==null)
		{	
			// A child added while the superclass constructor is still running gets here before
			// initialize. Java keeps the instance created here after super() returns, since fImpl
			// has no field initializer.
			initialize();
		}
		// The superclass adds the child first. Its returned component and the original constraints
		// then go to postAdding, whose result is what callers receive.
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
		// Both the pane and its delegate receive the flag, the pane first.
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
		fImpl.setupStyle();
	}
	public void setupLayoutStyle()
	{
		fImpl.setupLayoutStyle();
	}
	
	
}
