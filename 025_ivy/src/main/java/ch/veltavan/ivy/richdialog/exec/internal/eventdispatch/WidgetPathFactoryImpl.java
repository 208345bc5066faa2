/*
 * Creates widget paths for the event mapping configuration, either by walking up from a live
 * component or by parsing a path string, both backed by WidgetPathImpl.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventdispatch;

import ch.veltavan.ivy.richdialog.config.eventmapping.AbstractWidgetPathFactory;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;

import com.solvozo.base.application.ULCComponent;

public class WidgetPathFactoryImpl extends AbstractWidgetPathFactory
{

  public IWidgetPath createWidgetPath(ULCComponent component)
  {
    return new WidgetPathImpl(component);
  }

  public IWidgetPath parseWidgetPath(String pathStr)
  {
    return new WidgetPathImpl(pathStr); 
  }                
}
