/*
 * Table widget that keeps per-cell validation errors and derives an enabling state from them. That
 * state is pushed to enabling targets and validators, but only when it changes. Errors come from
 * the server through setServerSideError or from the inner BasicTable2, and each change runs
 * enableListeners. enableListeners always fires a whole-model change to this widget's own table
 * model listeners. BasicTable2 also loads cell tool tips from the server: it sends a request,
 * returns no text, and redisplays once the last pending reply has arrived.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IDirectErrorOwner;
import ch.veltavan.ivy.ulc.client.validation.UIYValidator;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;
import ch.veltavan.ivy.ulc.shared.validation.IvyTableErrorObject;
import ch.veltavan.ivy.ulc.shared.validation.SharedValidationConstants;
import ch.veltavan.ulc.vwidget.client.UIVTable;

import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;
import com.solvozo.base.shared.SortOrder;
import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.UIResource;

/**
 * Table enhanced by enabling target sources.
 * 
 */

@SuppressWarnings("serial")
public class UIYTable extends UIVTable implements IEnablingSource, IErrorStateWidget,
    IDirectErrorOwner {
  /**
   * Only used to record exceptions swallowed in setRowSorterValue.
   */
  private static final Logger LOGGER = LogManager.getLogger(UIYTable.class.getName());

  /**
   * The tool tip state.
   */
  private static enum ToolTipState {
    /**
     * RENDERING means the next hover may send a request; DISPLAYING means a server reply is
     * waiting to be shown for the saved mouse event.
     */
    RENDERING, DISPLAYING
  }

  /**
   * The table errors indexed by rows and columns
   */
  private List<IvyTableErrorObject> fTableErrors = new ArrayList<IvyTableErrorObject>();
  /**
   * Targets that receive the result of isEnabling. addTarget sets it at once, and enableListeners
   * sets it on later changes.
   */
  private List<IEnablingTarget> fEnablingTargets = new ArrayList<IEnablingTarget>();
  /**
   * Last enabling state sent to targets. It starts true, which matches an enabled table with no
   * errors.
   */
  private boolean fState = true;
  private List<UIYValidator> fValidationTargets = new ArrayList<UIYValidator>();
  /**
   * Listeners owned by this widget, separate from the Swing model's listeners. Only
   * fireModelChange notifies them.
   */
  private List<TableModelListener> fTableModelListeners = new ArrayList<TableModelListener>();

  /**
   * {@inheritDoc}<br>
   * Exceptions thrown by ULC while setting the row sorter value are logged instead of being
   * propagated.
   * 
   * @param sortKeys Object[] - the sort keys.
   */
  @Override
  public void setRowSorterValue(Object[] sortKeys) {
    // Any exception from the inherited sorter update is logged at SEVERE and dropped, so the
    // caller continues as if the keys were applied.
    try {
      super.setRowSorterValue(sortKeys);
    } catch (final Exception ex) {
      LOGGER.log(Level.SEVERE, "There is a bug in ULC", ex);
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments) {
    // The superclass factory is skipped. The inner class is bound to this instance, so its error
    // and tool tip calls reach this table.
    return new BasicTable2();
  }

  /**
   * Replaces the error of the given cell.
   */
  private void setError(int row, int column, IvyErrorObject error) {
    // Clearing first keeps one entry per cell: setError(2, 3, a) followed by setError(2, 3, b)
    // leaves only b.
    clearError(row, column);
    fTableErrors.add(IvyTableErrorObject.create(row, column, error));
  }

  private void clearError(int row, int column) {
    // The iterator's remove is used so entries can be dropped while iterating; every entry for the
    // cell is removed.
    Iterator<IvyTableErrorObject> it = fTableErrors.iterator();
    while (it.hasNext()) {
      IvyTableErrorObject myError = it.next();
      if ((myError.getRow() == row) && (myError.getColumn() == column)) {
        it.remove();
      }
    }
  }

  public IvyErrorObject getError(int row, int column) {
    // Returns the first entry for the cell, or null. The negative indices from a point outside the
    // grid therefore normally give null.
    for (IvyTableErrorObject error : fTableErrors) {
      if ((error.getRow() == row) && (error.getColumn() == column)) {
        return error;
      }
    }
    return null;
  }

  @Override
  public void addTarget(IEnablingTarget target) {
    fEnablingTargets.add(target);
    final boolean state = isEnabling();
    // A new target gets the current state straight away instead of waiting for the next change.
    target.setEnabled(state);
  }

  @Override
  public boolean isEnabling() {
    // A disabled table never blocks its targets. An enabled one blocks them as soon as one cell
    // error exists, so one error in any cell gives false.
    return (!isEnabled()) || (fTableErrors.size() <= 0);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // notify the listeners about the changed state
    enableListeners();
  }

  @Override
  public void removeTarget(IEnablingTarget target) {
    fEnablingTargets.remove(target);
  }

  /**
   * Fires a model change. Notifies all enabling targets if the enabling state changed.
   */
  protected void enableListeners() {

    // fire model change to update widget in UI
    fireModelChange();

    // The model change above is fired on every call, but targets and validators are only updated
    // when the computed state differs from fState.
    final boolean newState = isEnabling();
    if (fState != newState) {
      fState = newState;
      for (IEnablingTarget enablingTarget : fEnablingTargets) {
        enablingTarget.setEnabled(newState);
      }

      enableValidationListeners();
    }
  }

  @Override
  public List<IvyErrorObject> getErrors() {
    // A read-only view of the live list, so later errors show up in it.
    return Collections.unmodifiableList(fTableErrors);
  }

  @Override
  public String getValidationErrorMessage() {
    // Each message is followed by a newline; with no errors the result is an empty string.
    final StringBuilder message = new StringBuilder();
    for (IvyTableErrorObject error : fTableErrors) {
      message.append(error.getMessage());
      message.append("\n");
    }
    return message.toString();
  }

  @Override
  public void setServerSideError(IvyErrorObject error, boolean updateEnablers) {
    // The updateEnablers flag is not used: every accepted error runs enableListeners. A null error
    // fails the instanceof test and is rejected.
    if (error instanceof IvyTableErrorObject) {
      IvyTableErrorObject tableErrorObject = (IvyTableErrorObject) error;
      setError(tableErrorObject.getRow(), tableErrorObject.getColumn(), tableErrorObject);
      enableListeners();
    } else {
      throw new IllegalArgumentException(
          "The error must be a IvyTableErrorObject, but was a " + error);
    }
  }

  @Override
  public void setMandatory(boolean mandatory) {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean isMandatory() {
    // A table is never mandatory, so the mandatory condition never blocks enabling.
    return false;
  }

  @Override
  public boolean isMandatoryEnabling() {
    return true;
  }

  @Override
  public void addValidationTarget(UIYValidator target) {
    fValidationTargets.add(target);
  }

  @Override
  public void removeValidationTarget(UIYValidator target) {
    fValidationTargets.remove(target);
  }

  protected void enableValidationListeners() {

    // isValid is the enabling state, so validators get the same value as the enabling targets.
    final boolean newState = isValid();

    for (UIYValidator validationTarget : fValidationTargets) {
      validationTarget.setEnabled(newState);
    }
  }

  @Override
  public boolean isValid() {
    return isEnabling();
  }

  /**
   * ULC basic table patch.
   */
  public class BasicTable2 extends UIVTable.BasicTable {

    /**
     * The next four fields carry the tool tip exchange between getToolTipText and toolTipResponse.
     */
    private ToolTipState fToolTipState = ToolTipState.RENDERING;
    private String fToolTip = "";
    private MouseEvent fMouseEvent;
    /**
     * The cell whose server text was last shown; -1 means none, so the first hover always
     * requests.
     */
    private int fOldHitColumnIndex = -1;
    private int fOldHitRowIndex = -1;
    /**
     * Number of requests sent without a reply yet; redisplay waits until this reaches zero.
     */
    private volatile int fPendingRequests = 0;

    public BasicTable2() {
      super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipText(MouseEvent e) {
      final BasicTable2 basicTable = this;

      final Point p = e.getPoint();

      final int hitColumnIndex = basicTable.columnAtPoint(p);
      final int hitRowIndex = basicTable.rowAtPoint(p);

      // A cell error takes priority over server tool tips and needs no request.
      final IvyErrorObject error = UIYTable.this.getError(hitRowIndex, hitColumnIndex);

      if (error != null) {

        // Show the error message of the current cell
        return error.getMessage();
      } else if ((hitColumnIndex >= 0 && hitRowIndex >= 0
          && fOldHitColumnIndex == hitColumnIndex && fOldHitRowIndex == hitRowIndex)
          || (ToolTipState.DISPLAYING == fToolTipState && e.equals(fMouseEvent))) {

        // Show the tool-tip received for the current cell
        fToolTipState = ToolTipState.RENDERING;
        // Recording the cell means later hovers on the same cell reuse fToolTip without a new
        // request until clearToolTipCache resets it.
        fOldHitColumnIndex = hitColumnIndex;
        fOldHitRowIndex = hitRowIndex;
        // A null reply falls back to the component's own tool tip text.
        return (fToolTip != null) ? fToolTip : super.getToolTipText();
      } else {

        // Save event, request tool-tip text if valid cell is requested by the user
        fMouseEvent = e;
        if (hitColumnIndex >= 0 && hitRowIndex >= 0) {
          // The count must rise before the call so that toolTipResponse can tell whether later
          // replies are still coming.
          fPendingRequests++;
          // The request payload is column first, then row.
          UIYTable.this.invokeULC(
              1,
              "toolTipRequest",
              new Integer[] {
                  Integer.valueOf(hitColumnIndex), Integer.valueOf(hitRowIndex)
              });

          // Display no tool tip at the moment, will be displayed by the
          // handler after it has been notified by the response
          return null;
        } else {

          // Call super method if an invalid cell is requested
          return super
              .getToolTipText();
        }
      }
    }

    public void toolTipResponse(String toolTipText) {
      // With two quick moves, two requests are pending. The first reply leaves the count at 1 and
      // shows nothing; the second reaches 0 and redisplays. fToolTip then holds the text of
      // whichever reply came last.
      fPendingRequests--;
      fToolTip = toolTipText;
      fToolTipState = ToolTipState.DISPLAYING;
      if (fPendingRequests == 0) {
        // Replaying the saved event makes the tool tip manager ask again. getToolTipText then sees
        // DISPLAYING with that same event and returns fToolTip.
        ToolTipManager.sharedInstance().mouseMoved(fMouseEvent);
      }
    }

    public void clearToolTipCache() {
      // Forces the next hover, even on the same cell, to send a new request.
      fOldHitColumnIndex = -1;
      fOldHitRowIndex = -1;
    }

    public void setError(int row, int column, IvyErrorObject error) {
      // Unlike the outer private methods, these public variants also run enableListeners, so
      // targets see the change.
      UIYTable.this.setError(row, column, error);
      UIYTable.this.enableListeners();
    }

    public void clearError(int row, int column) {
      UIYTable.this.clearError(row, column);
      UIYTable.this.enableListeners();
    }

    // Values equal to IGNORE_VALUE are not written to the table.
    @Override
    public void setValueAt(Object aValue, int row, int column) {
      if (!SharedValidationConstants.IGNORE_VALUE.equals(aValue)) {
        super.setValueAt(aValue, row, column);
      }
    }

    @Override
    protected void configureEnclosingScrollPane() {
      super.configureEnclosingScrollPane();
      // The corner is set after the inherited scroll pane setup, so it can replace what that setup
      // installed.
      updateUpperTrailingCorner();
    }

    private void updateUpperTrailingCorner() {
      Container p = getParent();
      if (p instanceof JViewport) {
        Container gp = p.getParent();
        if (gp instanceof JScrollPane) {
          JScrollPane scrollPane = (JScrollPane) gp;
          // Make certain we are the viewPort's view and not, for
          // example, the rowHeaderView of the parent scrollPane.
          JViewport viewport = scrollPane.getViewport();
          if ((viewport == null) || (viewport.getView() != this)) {
            return;
          }
          // Replace the corner only if it is missing or a UIResource
          Component corner = scrollPane.getCorner(JScrollPane.UPPER_TRAILING_CORNER);
          // A corner set by the application, which is not a UIResource, is kept.
          if ((corner == null) || (corner instanceof UIResource)) {
            corner = null;
            Object componentClass = UIManager.get("Table.scrollPaneCornerComponent");
            // If the look and feel gives no class, or the class cannot be instantiated, corner
            // stays null and the corner is cleared.
            if (componentClass instanceof Class) {
              try {
                corner = (Component) ((Class<?>) componentClass).newInstance();
              } catch (Exception e) {
              }

            }
            scrollPane.setCorner(JScrollPane.UPPER_TRAILING_CORNER, corner);
          }
        }
      }
    }
  }

  public void addTableModelListener(TableModelListener l) {
    fTableModelListeners.add(l);
  }

  public void removeTableModelListener(TableModelListener l) {
    fTableModelListeners.remove(l);
  }

  public void fireModelChange() {
    for (TableModelListener l : fTableModelListeners) {
      // Each listener gets a fresh event built from the model only, which signals that the whole
      // table may have changed.
      final TableModelEvent event = new TableModelEvent(getBasicTable().getModel());
      l.tableChanged(event);
    }
  }

  public SortOrder getSortOrder() {
    // Returns the sort state stored in the superclass fields.
    return fSortOrder;
  }

  public int getSortColumn() {
    return fSortColumn;
  }
}
