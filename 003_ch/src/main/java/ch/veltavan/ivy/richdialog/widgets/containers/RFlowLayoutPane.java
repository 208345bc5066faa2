/*
 * A flow-layout pane that also serves as a rich container, stylable widget and layout pane with
 * gaps. It hands container context, post-add processing, enabled state and style work to a
 * RichContainerImpl stored in fImpl. Each constructor passes its alignment and optional gaps to
 * the superclass and then calls initialize to create the delegate. Additions go through addImpl,
 * which lets the superclass place the child and then passes the result on to the delegate.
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
import ch.veltavan.ivy.ulc.server.ULCYFlowLayoutPane;

import com.solvozo.base.application.ULCComponent;

/** 
 * RFlowLayoutPane
 */
public class RFlowLayoutPane 
	extends ULCYFlowLayoutPane
	implements IRichContainer, IStylableWidget, ILayoutPaneWithGaps
{

	/**
	 * This delegate is returned by all three API getters; initialize assigns it only after the
	 * superclass constructor has returned.
	 */
	private IRichContainerAPI	fImpl; 
	
	/**
	 * Default constructor.
	 */
	public RFlowLayoutPane()
	{
		super();	
		initialize();
	}
	public RFlowLayoutPane(int align)
	{
		super(align);	
		initialize();
	}
	public RFlowLayoutPane(int align, int hgap, int vgap)
	{
		super(align, hgap, vgap);	
		initialize();
	}

	private void initialize() 
	{
		// Creates a new delegate bound to this pane every time it runs, with no null check; only
		// the constructors call it.
		fImpl = new RichContainerImpl<RFlowLayoutPane>(this);
	}


	
	public ULCYContainerContext getContainerContext()
	{
		return fImpl.getContainerContext();
	}

	protected ULCComponent addImpl(ULCComponent toAdd, Object constraints)
	{
		// Uses fImpl directly, so it depends on the delegate already existing when a child is
		// added.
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
		// Unlike setStyle, this passes its argument to the delegate without macro expansion.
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
