/*
 * Holds the settings for generating a rich dialog panel: the dialog id kept as separate namespace
 * and name parts, the view layout and the view technology; the id can be given to the constructor
 * or set part by part through the setters.
 */
package ch.veltavan.ivy.richdialog.config.codegen;

import ch.veltavan.ivy.dialog.configuration.ViewLayout;

public class PanelGenData
{
	/** namespace/package for the RichDialog */
	private String fNameSpace;
	/** name of the RichDialog */
	private String fRdName;
	
	private ViewLayout fViewLayout;
	
	/** UI framework used for rendering the Gui */
	private String fViewTechnology;

	public PanelGenData()
	{
	}
	
	public PanelGenData(String rdId, ViewLayout viewLayout, String viewTechnology)
	{
		setDialogId(rdId);
		this.fViewLayout = viewLayout;
		this.fViewTechnology = viewTechnology;
	}

	private void setDialogId(String rdId)
	{
		// Splits at the last dot, so "a.b.Dlg" gives namespace "a.b" and name "Dlg"; without a dot
		// cut is -1 and substring throws, and the assert only fires when assertions are enabled.
		int cut = rdId.lastIndexOf('.');
		assert cut > 0 : "Package is missing";
		fNameSpace = rdId.substring(0, cut);
		fRdName = rdId.substring(cut+1);
	}

	public String getDialogId()
	{
		return fNameSpace + "." + fRdName;
	}

	public String getRichDialogNameSpace()
	{
		return fNameSpace;
	}
	
	public void setRichDialogNameSpace(String rdNameSpace)
	{
		this.fNameSpace = rdNameSpace;
	}

	public String getRichDialogName()
	{
		return fRdName;
	}
	
	public void setRichDialogName(String rdName)
	{
		this.fRdName = rdName;
	}	

	public ViewLayout getViewLayout()
  {
    return fViewLayout;
  }

  public void setViewLayout(ViewLayout viewLayout)
  {
    this.fViewLayout = viewLayout;
  }

  public String getViewTechnology()
	{
		return fViewTechnology;
	}

	public void setViewTechnology(String viewTechnology)
	{
		this.fViewTechnology = viewTechnology;
	}
}
