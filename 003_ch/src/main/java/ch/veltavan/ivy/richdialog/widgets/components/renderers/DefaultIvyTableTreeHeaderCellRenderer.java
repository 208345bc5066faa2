package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import com.solvozo.base.application.tabletree.DefaultTableTreeHeaderCellRenderer;

/**
 * This is the Ivy derived implementation of the default header cell renderer of a {@link ULCTableTree}. It has been
 * implemented to register a new type string but everything else is the same
 * 
 */
public class DefaultIvyTableTreeHeaderCellRenderer extends DefaultTableTreeHeaderCellRenderer
{

  /**
   * Only the type string differs from the superclass, so the client creates its own header
   * renderer class.
   */
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYDefaultTableTreeHeaderCellRenderer";
  }

}
