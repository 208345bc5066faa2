package ch.veltavan.ivy.richdialog.widgets.components.models;

/**
 * This class mimics an IvyScriptModelAdapter
 * with null implementation. 
 */
public class NullIvyScriptModelAdapter implements
    IIvyScriptModelAdapter {

  /**
   * Method implemented from the super interface.
   */
  @Override
  public Object evaluateModelValue(Object... arguments) {
    return null;
  }
  
  /**
   * Method implemented from the super interface.
   */
  @Override
  public boolean isConstant() {
    // Being constant makes ListListModel find keys by entry equality instead of building a key
    // cache.
    return true;
  }

  @Override
  public boolean isRowBased() {
    return false;
  }
}
