/*
 * Supplies a content management system, and a browse call that takes a shell and a path and
 * returns a ContentObject.
 */
package ch.veltavan.ivy.designer.cm.ui.actions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;

import org.eclipse.swt.widgets.Shell;

public interface ICmsProvider
{
  IContentManagementSystem getCms();

  ContentObject browse(Shell shell, String path);
}
