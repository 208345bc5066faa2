/*
 * A split pane widget extended into a rich container and stylable widget that delegates container
 * context, post-add handling, enabled state and styles to a RichContainerImpl in fImpl.
 * Constructors forward orientation, the continuous-layout flag and optional left and right
 * components to the superclass before calling initialize. Components handed to the superclass can
 * reach addImpl first. For that reason both addImpl and initialize create the delegate only when
 * it is still null.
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
import ch.veltavan.ivy.ulc.server.ULCYSplitPane;

import com.solvozo.base.application.ULCComponent;

/** 
 * RSplitPane
 */
public class RSplitPane 
	extends ULCYSplitPane
	implements IRichContainer, IStylableWidget
{

	/**
	 * One delegate for the pane's lifetime, returned by the panel, component and container API
	 * getters.
	 */
	private IRichContainerAPI	fImpl; 
	
	

	/**
	 * Default constructor.
	 */
	public RSplitPane()
	{
		super();	
		initialize();
	}
	public RSplitPane(int orientation)
	{
		super(orientation);
		initialize();
	}
	public RSplitPane(int orientation, boolean continuousLayout)
	{
		super(orientation, continuousLayout);
		initialize();
	}
	public RSplitPane(int orientation, ULCComponent leftComponent, ULCComponent rightComponent)
	{
		// If the superclass adds the left and right components here, addImpl sees fImpl still
		// null.
		super(orientation, leftComponent, rightComponent);
		initialize();
	}
	public RSplitPane(int orientation, boolean continuousLayout, ULCComponent leftComponent, ULCComponent rightComponent)
	{
		super(orientation, continuousLayout, leftComponent, rightComponent);
		initialize();
	}
	
	private void initialize() 
	{
		// Keeps any delegate addImpl created during the superclass constructor instead of
		// replacing it.
		if (fImpl==null)
		{	
			fImpl = new RichContainerImpl<RSplitPane>(this);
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
			// fImpl has no field initializer, so the instance created here is not reset once
			// super() returns.
			initialize();
		}
		// The superclass adds the child first; postAdding then receives its result and the
		// original constraints.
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
		// The pane's own flag is updated before the delegate's.
		fImpl.setEnabled(enable);
	}

	

	public String getStyle()
	{
		return fImpl.getStyle();
	}
	
	/**
	 * Only the style name is macro-expanded; style properties and the two setup calls are
	 * forwarded unchanged.
	 */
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
