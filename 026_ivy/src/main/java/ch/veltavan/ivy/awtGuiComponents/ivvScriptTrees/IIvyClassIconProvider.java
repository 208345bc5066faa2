/*
 * Pluggable source of an icon for a script class, in both Swing and SWT form.
 */
package ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import javax.swing.Icon;

import org.eclipse.swt.graphics.Image;

public abstract interface IIvyClassIconProvider
{
  public abstract Icon getIcon(IIvyClass ivyClass);

  public abstract Image getIconSWT(IIvyClass ivyClass);
}
