package ch.veltavan.ivy.dialog.ui;

import ch.veltavan.ivy.dialog.configuration.ViewLayout;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.List;

/**
 * Provides layout templates of a view technology.
 *
 */
public interface IViewLayoutProvider
{

  /**
   * Canonical list of view layouts.
   * 
   * <p/>
   * <code>
   * Invocation of view technology implementations; 
   * for each call to this method
   * implementations will return a new list of instances.
   * </code>
   */
  List<ViewLayout> getViewLayouts(IIvyProject project);

}
