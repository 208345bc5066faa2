/*
 * A scroll pane widget extended into a rich container and stylable widget whose container,
 * enabled-state and style calls go to a RichContainerImpl in fImpl. The constructors pass an
 * optional child and scrollbar policies to the superclass and then call initialize. Because a
 * child can be handed over in the constructor, addImpl may run before initialize. Both therefore
 * create the delegate only when fImpl is null, so exactly one instance is kept.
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
import ch.veltavan.ivy.ulc.server.ULCYScrollPane;

import com.solvozo.base.application.ULCComponent;

/** 
 * RScrollPane 
 */
public class RScrollPane 
	extends ULCYScrollPane
	implements IRichContainer, IStylableWidget
{

	/**
	 * Created by either initialize or addImpl, whichever runs first, and then kept for the pane's
	 * lifetime.
	 */
	private IRichContainerAPI	fImpl; 
	
	

	/**
	 * Default constructor.
	 */
	public RScrollPane()
	{
		super();	
		initialize();
	}
	public RScrollPane(ULCComponent child)
	{
		// If passing the child makes the superclass add it, addImpl runs here while fImpl is still
		// null.
		super(child);
		initialize();
	}
	public RScrollPane(int vsbPolicy, int hsbPolicy)
	{
		super(vsbPolicy, hsbPolicy);
		initialize();
	}
	public RScrollPane(ULCComponent child, int vsbPolicy, int hsbPolicy)
	{
		super(child, vsbPolicy, hsbPolicy);
		initialize();
	}
	
	private void initialize() 
	{
		// Skips creation when addImpl has already set up the delegate.
		if (fImpl==null)
		{	
			fImpl = new RichContainerImpl<RScrollPane>(this);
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
			// Java does not reset fImpl after super() returns because the field has no
			// initializer, so this instance survives.
			initialize();
		}
		// The child is placed by the superclass before the delegate sees it through postAdding.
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
		fImpl.setupStyle();
	}
	public void setupLayoutStyle()
	{
		fImpl.setupLayoutStyle();
	}


	
}
