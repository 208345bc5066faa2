/*
 * Saves and restores an RTable's column layout and sort state in a per-user widget store.
 * storeState writes the sort column and order, the column count, and, for each column, its width
 * and view position keyed by the column's model index. restoreState first compares the stored
 * column count with the live column model and drops everything on a mismatch. It then reapplies
 * positions, widths and sorting in that order. A failed column move stops position restoring and
 * logs the column model, model configuration and raw store contents.
 */
package ch.veltavan.ivy.richdialog.widgets.uistate;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.richdialog.exec.uistate.IComponentStatePersistenceStrategy;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextWidgetStore;
import ch.veltavan.ivy.richdialog.widgets.components.RTable;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.table.TableRowSorter;
import com.solvozo.base.application.table.ULCTableColumn;
import com.solvozo.base.application.table.ULCTableColumnModel;
import com.solvozo.base.shared.SortOrder;

import java.lang.reflect.Field;
import java.util.Arrays;

public class RTableStatePersistenceStrategy implements IComponentStatePersistenceStrategy
{
    private static final Logger LOGGER = Logger.getClassLogger(RTableStatePersistenceStrategy.class);
    /**
     * Prefixes are completed with a column's model index, so column_width_3 holds the width of
     * model column 3 wherever that column is currently shown.
     */
    private static final String COLUMN_POSITION_PREFIX = "column_position_";
    private static final String COLUMN_WIDTH_PREFIX = "column_width_";
    private static final String COLUMN_SORT_INDEX = "column_sort";
    private static final String COLUMN_SORT_ORDER = "column_order";
    private static final String COLUMN_COUNT = "column_count";

    @Override
    public Class<RTable> getComponentClass()
    {
        return RTable.class;
    }

    @Override
    public void storeState(ULCComponent component, IRichDialogUserContextWidgetStore widgetStore)
    {
        RTable table = (RTable)component;
        ULCTableColumnModel columnModel = table.getColumnModel();
        // A table without a column model has nothing to save, so the store is left untouched.
        if (columnModel == null)
        {
            return;
        }
        storeOrderAndSortColumn(table, widgetStore);
        storeColumnPositionSizeAndCount(columnModel, widgetStore);
    }

    private void storeOrderAndSortColumn(RTable table, IRichDialogUserContextWidgetStore widgetStore)
    {
        TableRowSorter rowSorter = table.getRowSorter();
        if (rowSorter != null)
        {
            widgetStore.setIntegerSetting(COLUMN_SORT_INDEX, rowSorter.getSortColumn());
            widgetStore.setStringSetting(COLUMN_SORT_ORDER, rowSorter.getSortOrder().getName());
        }
        else
        {
            // Without a row sorter both sort keys are written as null instead of being left with
            // earlier values.
            widgetStore.setIntegerSetting(COLUMN_SORT_INDEX, null);
            widgetStore.setStringSetting(COLUMN_SORT_ORDER, null);
        }
    }

    private void storeColumnPositionSizeAndCount(ULCTableColumnModel columnModel,
            IRichDialogUserContextWidgetStore widgetStore)
    {
        int columnCount = columnModel.getColumnCount();
        // This count is what restoreState checks before it applies anything else.
        widgetStore.setIntegerSetting(COLUMN_COUNT, columnCount);

        // Example: model columns 0, 1, 2 shown in view order 2, 0, 1 give column_position_2=0,
        // column_position_0=1 and column_position_1=2.
        for (int viewIndex = 0; viewIndex < columnCount; viewIndex++)
        {
            ULCTableColumn column = columnModel.getColumn(viewIndex);
            String modelIndex = new Integer(column.getModelIndex()).toString();
            int width = column.getWidth();
            widgetStore.setIntegerSetting(COLUMN_WIDTH_PREFIX + modelIndex, width);

            widgetStore.setIntegerSetting(COLUMN_POSITION_PREFIX + modelIndex, viewIndex);
        }
    }

    @Override
    public void restoreState(ULCComponent component, IRichDialogUserContextWidgetStore widgetStore)
    {
        RTable table = (RTable)component;
        ULCTableColumnModel columnModel = table.getColumnModel();
        if (columnModel == null)
        {
            return;
        }

        // When no count was stored, restoring still goes ahead with whatever per-column keys
        // exist.
        if (widgetStore.hasSetting(COLUMN_COUNT))
        {
            Integer currentColumnCount = columnModel.getColumnCount();
            Integer storedColumnCount = widgetStore.getIntegerSetting(COLUMN_COUNT);
            // Both sides are boxed, so equals compares values; a null stored count also counts as
            // a mismatch.
            if (!currentColumnCount.equals(storedColumnCount))
            {
              // stored state belongs to a different column layout, silently skip it
              return;
            }
        }

        restoreColumnPosition(widgetStore, columnModel, table); // depends on column count
        restoreColumnWidth(widgetStore, columnModel);
        restoreColumnOrder(widgetStore, columnModel, table);
    }

    private void restoreColumnPosition(IRichDialogUserContextWidgetStore widgetStore,
            ULCTableColumnModel columnModel, RTable table)
    {
        int columnCount = columnModel.getColumnCount();
        int[] viewToModelIndex = new int[columnCount];
        // Slots left at -1 mark view positions that no stored column claims; if two columns claim
        // the same position, the one met later in the loop wins.
        Arrays.fill(viewToModelIndex, -1);
        for (int viewIdx = 0; viewIdx < columnCount; viewIdx++) {
            ULCTableColumn column = columnModel.getColumn(viewIdx);
            int modelIndex = column.getModelIndex();
            String columnPositionKey = COLUMN_POSITION_PREFIX + modelIndex;
            if (widgetStore.hasSetting(columnPositionKey))
            {
                Integer restoredViewIndex = widgetStore.getIntegerSetting(columnPositionKey);
                // A stored position outside 0..columnCount-1 leaves no target entry for that
                // column.
                if (restoredViewIndex >= 0 && restoredViewIndex < columnCount) {
                    viewToModelIndex[restoredViewIndex] = modelIndex;
                }
            }
        }

        // Fills view positions left to right, so positions before viewIndex are already final.
        // Example: target [2, 0, 1] on current order [0, 1, 2] moves model 2 from view 2 to view
        // 0, giving [2, 0, 1], after which the next two steps need no move.
        for (int viewIndex = 0; viewIndex < columnCount; viewIndex++) {
            int modelIndex = viewToModelIndex[viewIndex];
            if (modelIndex >= 0)
            {
                // Looked up again on each step because every move shifts the view positions of the
                // columns after it.
                int lookupViewIndex = table.convertColumnIndexToView(modelIndex);
                if (lookupViewIndex != viewIndex) {
                    try {
                        table.moveColumn(lookupViewIndex, viewIndex);
                    } catch (IllegalArgumentException ex)
                    {
                        printCurrentState("Could not move column '" + lookupViewIndex + "' to '" + viewIndex + "': " + ex.getMessage(), table, widgetStore,
                                columnModel);
                        return; // stop restoring after the first failed move
                    }
                }
            }
        }
    }

    private void restoreColumnWidth(IRichDialogUserContextWidgetStore widgetStore, ULCTableColumnModel columnModel)
    {
        // The counter is a view position; the width key comes from each column's own model index,
        // so widths follow columns after they have been reordered above.
        for (int modelIndex = 0; modelIndex < columnModel.getColumnCount(); modelIndex++)
        {
            ULCTableColumn column = columnModel.getColumn(modelIndex);
            String columnId = new Integer(column.getModelIndex()).toString();
            String columnWidthName = COLUMN_WIDTH_PREFIX + columnId;
            if (widgetStore.hasSetting(columnWidthName))
            {
                int columnWidth = widgetStore.getIntegerSetting(columnWidthName);
                Integer minWidth = column.getMinWidth();
                Integer maxWidth = column.getMaxWidth();

                // Apply the width by pinning min and max width, then restore the original limits.
                column.setMinWidth(columnWidth);
                column.setMaxWidth(columnWidth);
                column.setMinWidth(minWidth);
                column.setMaxWidth(maxWidth);
            }
        }
    }

    private void restoreColumnOrder(IRichDialogUserContextWidgetStore widgetStore,
            ULCTableColumnModel columnModel, RTable table) {
        // Sorting is restored only when a sort column was stored and the table still has a row
        // sorter.
        if (widgetStore.hasSetting(COLUMN_SORT_INDEX))
        {
            TableRowSorter rowSorter = table.getRowSorter();
            if (rowSorter != null)
            {
                Integer sortColumnIndex = widgetStore.getIntegerSetting(COLUMN_SORT_INDEX);
                // The stored index goes through convertColumnIndexToView only to check that it
                // still maps to a shown column; the sorter receives the stored value unchanged.
                int viewIndex = table.convertColumnIndexToView(sortColumnIndex);
                if (viewIndex >= 0 && viewIndex < columnModel.getColumnCount())
                {
                    SortOrder sortOrderIndex;
                    // The order was saved as getName() text and is parsed back with
                    // SortOrder.valueOf; a missing order falls back to UNSORTED.
                    if (widgetStore.hasSetting(COLUMN_SORT_ORDER))
                    {
                        sortOrderIndex = SortOrder.valueOf(widgetStore.getStringSetting(COLUMN_SORT_ORDER));
                    }
                    else
                    {
                        sortOrderIndex = SortOrder.UNSORTED;
                    }
                    rowSorter.setSortColumn(sortColumnIndex, sortOrderIndex);
                }
            }
        }
    }

    private void printCurrentState(String message, RTable table, IRichDialogUserContextWidgetStore widgetStore, ULCTableColumnModel columnModel)
    {
        // Builds one multi-line error entry: the caller's message, the live column count, the
        // table's model configuration and a pretty-printed dump of the store.
        StringBuilder messageBuilder = new StringBuilder(message);
        messageBuilder.append("\n== Current ColumnModel ==\n");
        messageBuilder.append("ColumnCount: ");
        messageBuilder.append(columnModel.getColumnCount());
        messageBuilder.append("\n== ModelConfiguration ==\n");
        messageBuilder.append(table.getModelConfiguration());

        Anything any = getAnythingFromRichDialogUserContextWidgetStore(widgetStore);
        messageBuilder.append("\n== RichDialogUserContextWidgetStore ==\n");
        messageBuilder.append(any.toStringPretty());

        LOGGER.error(messageBuilder.toString());
    }

    private Anything getAnythingFromRichDialogUserContextWidgetStore(IRichDialogUserContextWidgetStore widgetStore)
    {
        try
        {
            // getDeclaredField finds only fields declared on the store's concrete class itself, so
            // the field is read through reflection with access checks switched off.
            Field anythingField = widgetStore.getClass().getDeclaredField("fAnything");
            anythingField.setAccessible(true);
            return (Anything) anythingField.get(widgetStore);
        }
        catch (Exception ex)
        {
            // Any failure yields an Anything that wraps the exception message, so the log entry is
            // still written.
            return new Anything(ex.getMessage());
        }
    }

}
