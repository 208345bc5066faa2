/*
 * A mutable holder for the namespace, name, view layout, layout name and view technology of a user
 * dialog. Each value is null until its setter is called.
 */
package ch.veltavan.ivy.designer.dialog.ui.wizard;

import ch.veltavan.ivy.dialog.view.layout.ViewLayout;

public class PanelGenData
{
  private String userDialogNamespace;
  private String userDialogName;
  /**
   * The ViewLayout object and the layout string are stored separately; neither setter updates the
   * other.
   */
  private ViewLayout viewLayout;
  private String layout;
	private String viewTechnology;

  public String getUserDialogNamespace()
  {
    return userDialogNamespace;
  }

  public void setUserDialogNameSpace(String namespace)
  {
    this.userDialogNamespace = namespace;
  }

  public String getUserDialogName()
  {
    return userDialogName;
  }

  public void setUserDialogName(String userDialogName)
  {
    this.userDialogName = userDialogName;
  }

  public ViewLayout getViewLayout()
  {
    return viewLayout;
  }

  public void setViewLayout(ViewLayout viewLayout)
  {
    this.viewLayout = viewLayout;
  }

  public String getLayout()
  {
    return layout;
  }

  public void setLayout(String layout)
  {
    this.layout = layout;
  }

	public String getViewTechnology()
	{
		return viewTechnology;
	}

	public void setViewTechnology(String viewTechnology)
	{
		this.viewTechnology = viewTechnology;
	}
}
