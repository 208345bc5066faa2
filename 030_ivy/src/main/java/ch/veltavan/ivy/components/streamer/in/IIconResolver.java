/*
 * Resolves an icon string to a BpmnIcon; Guice uses StandardIconResolver when no other binding is
 * configured.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.awtExt.icons.BpmnIcon;
import ch.veltavan.ivy.components.StandardIconResolver;

import com.google.inject.ImplementedBy;

@ImplementedBy(StandardIconResolver.class)
public interface IIconResolver
{

  /**
   * @param iconstr
   * @return icon
   */
  public BpmnIcon getIcon(String iconstr);
}
