/*
 * String keys for element properties, each with a group prefix such as Name or Path before the
 * dot.
 */
package ch.veltavan.ivy.designer.process.model.adaptors;

public class PropertyConstants
{
	  public static final String ELEMENTNAME = "Name.ElementName";
	  public static final String PROJECTPATH = "Path.Project";
	  public static final String WORKSPACEPATH = "Path.Workspace";
	  public static final String ID = "Name.Id";
	  public static final String DESCRIPTION = "Name.Description";
}
