/*
 * Table-tree column whose four constructors pass their arguments to the library column constructor
 * and then call a private initialize method.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import com.solvozo.base.application.tabletree.ITableTreeCellEditor;
import com.solvozo.base.application.tabletree.ITableTreeCellRenderer;
import com.solvozo.base.application.tabletree.ULCTableTreeColumn;

public class RTableTreeColumn extends ULCTableTreeColumn
{

  private static final long serialVersionUID = 1L;

  public RTableTreeColumn()
  {
    super();
    initialize();
  }

  public RTableTreeColumn(int modelIndex)
  {
    super(modelIndex);
    initialize();
  }

  public RTableTreeColumn(int modelIndex, int width)
  {
    super(modelIndex, width);
    initialize();
  }
  
  /**
   * Gives the renderer and editor directly to the superclass; updateRenderers in RTableTree adds a
   * cell renderer only to columns that still lack one.
   */
  public RTableTreeColumn(int modelIndex,
                      int width,
                      ITableTreeCellRenderer cellRenderer,
                      ITableTreeCellEditor cellEditor)
  {
    super(modelIndex, width, cellRenderer, cellEditor);
    initialize();
  }
  
  private void initialize()
  {
    
  }

}
