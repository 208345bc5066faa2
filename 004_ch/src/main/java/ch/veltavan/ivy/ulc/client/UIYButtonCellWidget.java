/*
 * Table cell button that serves as both renderer and editor for a JTable, and both paths hand back
 * the same basic button with its text taken from the cell value. Editing goes through a lazily
 * created inner AbstractCellEditor that records the edited row and column. Each of those setters
 * registers the widget with the session as a dirty-data owner, and flushDirtyData sends both
 * values with updateStateULC. A click stops the edit before the superclass handles the action.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.IEditorComponent;
import com.solvozo.base.client.IRendererComponent;
import com.solvozo.base.client.UIButton;
import com.solvozo.base.client.tabletree.TableTreeCellEditor;
import com.solvozo.base.client.tabletree.TableTreeCellRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxEditor;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

public class UIYButtonCellWidget extends UIButton implements IEditorComponent, IRendererComponent, TableCellRenderer {
        
        /**
         * Row and column of the cell last opened for editing, -1 until the first edit; only the
         * table editor sets them, rendering leaves them unchanged.
         */
        private int fRow = -1;
        private int fColumn = -1;
        /**
         * Created on the first call to getTableCellEditor and reused afterwards, so
         * stopCellEditing in actionPerformed acts on the same instance that getTableCellEditor
         * hands out.
         */
        private MyTableCellEditor fTableEditor;

        /**
         * @see com.solvozo.base.client.UIButton#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent event) {
                // Ending the edit first lets the editor's listeners finish the edit, since
                // AbstractCellEditor.stopCellEditing fires editingStopped, before the superclass
                // handles the click.
                getTableCellEditor().stopCellEditing();
                super.actionPerformed(event);
        }

        /**
         * Method getComboBoxEditor.
         * 
         * @return ComboBoxEditor
         */
        public ComboBoxEditor getComboBoxEditor() {
                throw new UnsupportedOperationException(MESSAGE_ONLY_RTABLE_SUPPORTED);
        }

        /**
         * Method getTableCellEditor.
         * 
         * @return TableCellEditor
         */
        public TableCellEditor getTableCellEditor() {
                if (fTableEditor == null) {
                        fTableEditor = new MyTableCellEditor();
                }
                return fTableEditor;
        }

        /**
         * Method getTableTreeCellEditor.
         * 
         * @return TableTreeCellEditor
         */
        public TableTreeCellEditor getTableTreeCellEditor() {
                throw new UnsupportedOperationException(MESSAGE_ONLY_RTABLE_SUPPORTED);
        }

        /**
         * Method getTreeCellEditor.
         * 
         * @return TreeCellEditor
         */
        public TreeCellEditor getTreeCellEditor() {
                throw new UnsupportedOperationException(MESSAGE_ONLY_RTABLE_SUPPORTED);
        }

        /**
         * Message of the UnsupportedOperationException thrown by every editor and renderer getter
         * except the table editor and the table renderer.
         */
        private static final String MESSAGE_ONLY_RTABLE_SUPPORTED = "Only RTable is supported"; //$NON-NLS-1$

        /**
         * Table editor whose component is the widget's own basic button; the value goes in and
         * comes out as the button text.
         */
        private class MyTableCellEditor extends AbstractCellEditor implements TableCellEditor {

                /**
                 * Constructor for MyTableCellEditor.
                 */
                MyTableCellEditor() {
                        super();
                }

                /**
                 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(JTable, Object, boolean, int, int)
                 */
                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                                int column) {
                        // Editor and renderer return the one basic button, so the state set here
                        // (enabled, text) is on the same component the renderer paints.
                        BasicButton basicButton = getBasicButton();
                        basicButton.setEnabled(true);
                        // Each setter also registers the widget as dirty, so row and column are
                        // sent again at the next flush.
                        setRow(row);
                        setColumn(column);

                        // Keeps a mouse click on the button from requesting focus.
                        basicButton.setRequestFocusEnabled(false);
                        UIYButtonCellWidget.this.setValue(value);
                        return basicButton;
                }

                /**
                 * @see javax.swing.CellEditor#getCellEditorValue()
                 */
                public Object getCellEditorValue() {
                        // The edited value is the button text, so a cell value of Integer 5 comes
                        // back as the String "5".
                        return getValue();
                }
        }

        /**
         * Method setValue.
         * 
         * @param value :
         *        Object
         */
        private void setValue(Object value) {
                BasicButton basicButton = getBasicButton();
                // The value must not be null, since toString is called on it.
                basicButton.setText(value.toString());
        }

        /**
         * Method getValue.
         * 
         * @return Object
         */
        private Object getValue() {
                BasicButton basicButton = getBasicButton();
                return basicButton.getText();
        }

        /**
         * Method setColumn.
         * 
         * @param column :
         *        int
         */
        public void setColumn(int column) {
                this.fColumn = column;
                // Registers this widget with the session as a dirty-data owner; the stored column
                // is sent out in flushDirtyData.
                getSession().addDirtyDataOwner(this);
        }

        /**
         * Method getColumn.
         * 
         * @return int
         */
        public int getColumn() {
                return this.fColumn;
        }

        /**
         * Method setRow.
         * 
         * @param row :
         *        int
         */
        public void setRow(int row) {
                fRow = row;
                getSession().addDirtyDataOwner(this);
        }

        /**
         * Method getRow.
         * 
         * @return int
         */
        public int getRow() {
                return fRow;
        }

        /**
         * Method flushDirtyData.
         */
        @Override
        public void flushDirtyData() {
                super.flushDirtyData();
                // Sent after the superclass's own dirty data; both row and column go out on every
                // flush, even if only one changed.
                updateStateULC("row", getRow()); //$NON-NLS-1$
                updateStateULC("column", getColumn()); //$NON-NLS-1$
        }

        /**
         * Method getListCellRenderer.
         * 
         * @return ListCellRenderer<?>
         */
        public ListCellRenderer<?> getListCellRenderer() {
                throw new UnsupportedOperationException(MESSAGE_ONLY_RTABLE_SUPPORTED);
        }

        /**
         * Method getTableCellRenderer.
         * 
         * @return TableCellRenderer
         */
        public TableCellRenderer getTableCellRenderer() {
                // The same widget is returned on each call, so every cell shares one renderer and
                // one basic button.
                return this; // This object is a renderer
        }

        /**
         * Method getTableTreeCellRenderer.
         * 
         * @return TableTreeCellRenderer
         */
        public TableTreeCellRenderer getTableTreeCellRenderer() {
                throw new UnsupportedOperationException(MESSAGE_ONLY_RTABLE_SUPPORTED);
        }

        /**
         * Method getTreeCellRenderer.
         * 
         * @return TreeCellRenderer
         */
        public TreeCellRenderer getTreeCellRenderer() {
                throw new UnsupportedOperationException(MESSAGE_ONLY_RTABLE_SUPPORTED);
        }

        /**
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int,
         *      int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column) {
                BasicButton basicButton = getBasicButton();
                // Only the text changes per cell; the selection and focus flags are ignored, and
                // the value must not be null.
                basicButton.setText(value.toString());
                return basicButton;
        }
}
