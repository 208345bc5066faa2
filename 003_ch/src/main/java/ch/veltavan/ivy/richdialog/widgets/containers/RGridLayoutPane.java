/*
 * A grid-layout pane that acts as a rich container, stylable widget and layout pane with gaps by
 * delegating to a RichContainerImpl in fImpl. The constructors forward rows, columns and optional
 * horizontal and vertical gaps to the superclass, then call initialize. Added children pass
 * through the superclass and then the delegate's postAdding. Enabling updates both the pane and
 * the delegate, and style getters and setters read and write only the delegate.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.ILayoutPaneWithGaps;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;
import ch.veltavan.ivy.ulc.server.ULCYGridLayoutPane;

import com.solvozo.base.application.ULCComponent;

/** 
 * RGridLayoutPane
 */
public class RGridLayoutPane 
	extends ULCYGridLayoutPane
	implements IRichContainer, IStylableWidget, ILayoutPaneWithGaps
{

	/**
	 * The shared delegate; it is set by initialize once the superclass constructor completes.
	 */
	private IRichContainerAPI	fImpl; 
	
	/**
	 * Default constructor.
	 */
	public RGridLayoutPane()
	{
		super();	
		initialize();
	}
	public RGridLayoutPane(int rows, int cols)
	{
		super(rows, cols);
		initialize();
	}
	public RGridLayoutPane(int rows, int cols, int hgap, int vgap)
	{
		super(rows, cols, hgap, vgap);
		initialize();
	}
	

	private void initialize() 
	{
		// Assigns a fresh delegate on each call, without checking whether one already exists.
		fImpl = new RichContainerImpl<RGridLayoutPane>(this);
	}


	
	public ULCYContainerContext getContainerContext()
	{
		return fImpl.getContainerContext();
	}

	protected ULCComponent addImpl(ULCComponent toAdd, Object constraints)
	{
		// Depends on fImpl being set; the superclass result and the original constraints are
		// handed to postAdding.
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
		// The pane's own enabled flag is set before the delegate's.
		fImpl.setEnabled(enable);
	}

	
	
		
	
	public String getStyle()
	{
		return fImpl.getStyle();
	}
	/**
	 * Only this setter expands macros; setStyleProperties passes its text through unchanged.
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
