/*
 * Offers three fixed panel layouts, each pairing a template name, handed to ViewLayout, with the
 * class name of a prebuilt rich dialog panel; the private constructor keeps these constants the
 * only instances, and generating view content just returns that class name.
 */
package ch.veltavan.ivy.richdialog.config;

import ch.veltavan.ivy.dialog.configuration.ViewLayout;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;

public class UlcViewLayout extends ViewLayout
{
	public static final UlcViewLayout GRID_BAG_LAYOUT = new UlcViewLayout("RGridBagLayoutPane", "ch.veltavan.ivy.richdialog.rdpanels.RichDialogGridBagPanel");
	public static final UlcViewLayout BOX_LAYOUT      = new UlcViewLayout("RBoxLayoutPane", "ch.veltavan.ivy.richdialog.rdpanels.RichDialogBoxPanel");
	public static final UlcViewLayout BORDER_LAYOUT   = new UlcViewLayout("RBorderLayoutPane", "ch.veltavan.ivy.richdialog.rdpanels.RichDialogBorderPanel");
  
  private String className;
	
  private UlcViewLayout(String templateName, String className) 
	{
		super(templateName);
    this.className = className;
	}

	@Override
	public String getViewContent(String dialogName, List<VariableDesc> formFields) throws Exception
	{
	  // Both arguments are ignored: GRID_BAG_LAYOUT always yields
	  // "ch.veltavan.ivy.richdialog.rdpanels.RichDialogGridBagPanel".
	  return className;
	}

	@Override
	public String getViewContent(String dialogName, String layout, List<VariableDesc> formFields) throws Exception
	{
	  // The layout argument is dropped as well, so both overloads give the same class name.
	  return getViewContent(dialogName, formFields);
	}

	/**
	 * The panel class is the whole layout; there are no layouts to choose from.
	 */
	@Override
	public List<String> getLayouts()
	{
	  // List.of() is immutable, so callers cannot add entries to the returned list.
	  return List.of();
	}
}
