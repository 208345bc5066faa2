/*
 * Wraps an IWidgetPath made by the AbstractWidgetPathFactory singleton and forwards each operation
 * to it, including equals, hashCode and toString through the internal hooks. A path is built
 * either from a ULCComponent or by parsing a string. Both constructors ask the singleton for the
 * factory. The static PANEL_WIDGET_PATH is parsed when this class is first initialized, so
 * setInstance must have installed a factory before then.
 */
package ch.veltavan.ivy.richdialog.config.eventmapping;

import ch.veltavan.checking.InvalidFormatException;

import com.solvozo.base.application.ULCComponent;

import java.util.IllegalFormatException;

/**
 * See {@link IWidgetPath}
 */
public class WidgetPath extends IWidgetPath
{
  /**
   * Represents the {@link IWidgetPath} to the IRdPanel widget-instance of a panel id
   *  
   */
  public static final IWidgetPath PANEL_WIDGET_PATH = new WidgetPath(IWidgetPath.PLUG);
  
  /**
   * The factory-made delegate. Paths returned by getParentPath, mount and the other delegating
   * methods are handed back as the delegate produces them and are not wrapped again.
   */
  private IWidgetPath fImpl;
  
  public WidgetPath(ULCComponent panel) throws InvalidFormatException, WidgetPathException {
    fImpl = getFactory().createWidgetPath(panel);
  }
  
  public WidgetPath(String pathStr) throws InvalidFormatException {
    fImpl = getFactory().parseWidgetPath(pathStr);
  }


  //
  // Delegation methods
  //
  
  @Override
  public int getLength() {
    return fImpl.getLength();
  }
  @Override
  public IWidgetPath getParentPath() {
    return fImpl.getParentPath();
  }
  @Override
  public IWidgetPath getRemainder() {
    return fImpl.getRemainder();
  }
  @Override
  public IWidgetPath getChildPath(String key, char separator) throws WidgetPathException, IllegalFormatException {
    return fImpl.getChildPath(key, separator);
  }
  @Override
  public String getPart(int idx) throws IndexOutOfBoundsException {
    return fImpl.getPart(idx);
  }
  @Override
  public boolean isPluggable() {
    return fImpl.isPluggable();
  }
  @Override
  public boolean isRelative() {
    return fImpl.isRelative();
  }
  @Override
  public IWidgetPath mount(IWidgetPath mp, String anchor, char sep) {
    return fImpl.mount(mp, anchor, sep);
  }
  @Override
  public String getFilterExpression() {
    return fImpl.getFilterExpression();
  }
  @Override
  public ULCComponent navigate(ULCComponent component) throws WidgetPathException {
    return fImpl.navigate(component);
  }
  @Override
  protected boolean equalsInternal(Object obj) {
    return fImpl.equalsInternal(obj);
  }
  @Override
  protected int hashCodeInternal() {
    return fImpl.hashCodeInternal();
  }
  @Override
  protected String toStringInternal() {
    return fImpl.toStringInternal();
  }
  
  /**
   * Reads the singleton on every call, so if no factory is set the constructors throw
   * NullPointerException.
   */
  private AbstractWidgetPathFactory getFactory() {
    return AbstractWidgetPathFactory.getInstance();
  }
  
  /**
   * Returns the factory-made delegate that this wrapper forwards to.
   */
  public IWidgetPath getImpl() {
    return fImpl;
  }
}
