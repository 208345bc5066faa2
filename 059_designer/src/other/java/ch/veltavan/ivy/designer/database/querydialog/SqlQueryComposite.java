/*
 * An SWT panel where the user types an SQL statement, runs it against a chosen database
 * configuration and sees the outcome in a table. The top row holds a caption, the configuration
 * name and an Execute button. Below it, a vertical sash splits the SQL editor from the result
 * table. Pressing Execute opens a new connection for that run and executes the text. The table
 * then shows the result set's columns and rows, a "Done!" message when there is no result set, or
 * the SQL error message. Large character, binary and byte-array values are cut to 2048 characters
 * or bytes, with binary shown as hex.
 */
package ch.veltavan.ivy.designer.database.querydialog;

import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.ivy.database.IDatabaseConfiguration;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HexFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SqlQueryComposite extends Composite {

  /**
   * Limit on the Clob characters and the Blob or byte[] bytes shown in one cell; longer values get
   * "..." appended.
   */
  private static final int MAX_LENGTH = 2048;
  /**
   * Formats bytes {0x0A, 0xFF} as "0A:FF".
   */
  private static final HexFormat HEX_FORMAT = HexFormat.ofDelimiter(":").withUpperCase();
  private Label dbSelectionLabel;
  private Label dbNameLabel;
  private SashForm sashForm;
  private Text sqlText;
  private Table resultTable;
  private Button executeButton;
  /**
   * Set by setDatabaseSelection; while it is null, executeQuery returns without doing anything.
   */
  private IDatabaseConfiguration dbConfig;

  public SqlQueryComposite(Composite parent, int style) {
    super(parent, style);
    initialize();
  }

  private void initialize() {
    GridLayout gridLayout = new GridLayout();
    // Three columns hold the caption, the name label and the button; the sash spans all three on
    // the next row.
    gridLayout.numColumns = 3;
    gridLayout.horizontalSpacing = 5;
    this.dbSelectionLabel = new Label(this, SWT.NONE);
    this.dbSelectionLabel.setText("Database Configuration:");
    this.dbNameLabel = new Label(this, SWT.NONE);
    this.dbNameLabel.setText("None");
    this.setLayout(gridLayout);
    createExecuteButton();
    createSashForm();
  }

  private void createExecuteButton() {
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.END;
    gridData.verticalAlignment = GridData.CENTER;
    executeButton = new Button(this, SWT.NONE);
    executeButton.setText("Execute");
    executeButton.setLayoutData(gridData);
    // The query runs inside the selection event, so the UI waits until it finishes.
    executeButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> executeQuery()));
  }

  /**
   * This method initializes sashForm
   *
   */
  private void createSashForm() {
    GridData gridData = new GridData();
    // Spanning all three columns and grabbing space both ways lets the sash fill everything below
    // the top row.
    gridData.horizontalSpan = 3;
    gridData.widthHint = -1;
    gridData.heightHint = -1;
    gridData.grabExcessVerticalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    sashForm = new SashForm(this, SWT.NONE);
    // Vertical orientation stacks the SQL text above the result table.
    sashForm.setOrientation(org.eclipse.swt.SWT.VERTICAL);
    sashForm.setLayoutData(gridData);
    sqlText = new Text(sashForm, SWT.BORDER |
        SWT.MULTI);
    resultTable = new Table(sashForm, SWT.FULL_SELECTION);
    resultTable.setHeaderVisible(true);
    resultTable.setLinesVisible(true);
  }

  public void setSqlQuery(String sqlText) {
    this.sqlText.setText(sqlText);
  }

  public String getSqlQuery() {
    return this.sqlText.getText();
  }

  private void executeQuery() {
    if (dbConfig == null) {
      return;
    }
    String sqlStatement = sqlText.getText();
    // The connection and the statement are closed by try-with-resources, whether or not the
    // statement fails.
    try (Connection conn = DatabaseUtil.openConnection(dbConfig.getDatabaseConnectionConfiguration());
        Statement stmt = conn.createStatement()) {
      // execute also accepts updates and DDL, for which getResultSet returns null and "Done!" is
      // shown. Only the first result is displayed.
      stmt.execute(sqlStatement);
      try (ResultSet rs = stmt.getResultSet()) {
        if (rs != null) {
          fillTable(rs);
        } else {
          setMessageToTable("", "Done!");
        }
      }
    } catch (SQLException ex) {
      // This also catches metadata or row-reading failures from fillTable, and setMessageToTable
      // makes the hidden table visible again.
      setMessageToTable("SQL Error", ex.getLocalizedMessage());
    }
  }

  private void fillTable(ResultSet rs) throws SQLException {
    clearTable();
    // The table is hidden while columns and rows are rebuilt, then shown again at the end.
    resultTable.setVisible(false);

    // define columns for column names
    ResultSetMetaData rsMeta = rs.getMetaData();
    int columnCount = rsMeta.getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      // JDBC columns are 1-based, hence i + 1. The label is the SQL alias when one is given.
      String columnLabel = rsMeta.getColumnLabel(i + 1);
      TableColumn column = new TableColumn(resultTable, SWT.LEFT);
      column.setText(columnLabel);
      int width = 100;
      column.setWidth(width);
    }

    // one table item per result row
    while (rs.next()) {
      TableItem item = new TableItem(resultTable, SWT.NONE);
      String[] rowData = new String[columnCount];
      for (int i = 1; i <= columnCount; i++) {
        String value;
        try {
          Object if_value = rs.getObject(i);
          value = toString(if_value);
        } catch (SQLException ex) {
          // A failing cell shows the exception text instead of aborting the row or the whole
          // result.
          value = ex.toString();
        }
        rowData[i - 1] = value;
      }
      item.setText(rowData);
    }
    resultTable.setVisible(true);
  }

  private String toString(Object value) throws SQLException {
    if (value instanceof Clob clob) {
      // A 5000-character Clob shows its first 2048 characters followed by "...".
      String str = clob.getSubString(1, MAX_LENGTH);
      if (clob.length() > MAX_LENGTH) {
        str += "...";
      }
      return str;
    }
    if (value instanceof Blob blob) {
      byte[] bytes = blob.getBytes(1, MAX_LENGTH);
      String str = toHex(bytes);
      if (blob.length() > MAX_LENGTH) {
        str += "...";
      }
      return str;
    }
    if (value instanceof byte[] bytes) {
      String str = toHex(bytes);
      // A 3000-byte array shows hex for its first 2048 bytes (the cap is applied in toHex) plus
      // "...".
      if (bytes.length > MAX_LENGTH) {
        str += "...";
      }
      return str;
    }
    // SQL NULL is rendered as "null".
    return String.valueOf(value);
  }

  private String toHex(byte[] bytes) {
    return HEX_FORMAT.formatHex(bytes, 0, Math.min(bytes.length, MAX_LENGTH));
  }

  /**
   * Replaces the content with one column and one row carrying the message; pack sizes the column
   * to fit the title.
   */
  private void setMessageToTable(String columnTitle, String message) {
    clearTable();
    TableColumn col = new TableColumn(resultTable, SWT.NONE);
    col.setText(columnTitle);
    TableItem it = new TableItem(resultTable, SWT.NONE);
    it.setText(message);
    col.pack();
    resultTable.setVisible(true);
  }

  private void clearTable() {
    resultTable.removeAll();
    // Disposing index 0 once per original column works because each disposal shifts the remaining
    // columns down.
    for (int i = resultTable.getColumnCount(); i > 0; i--) {
      resultTable.getColumn(0).dispose();
    }
  }

  public void setDatabaseSelection(IDatabaseConfiguration dbConfig) {
    this.dbConfig = dbConfig;
    updateDatabaseLabel();
  }

  private void updateDatabaseLabel() {
    String text = dbConfig.getUserFriendlyName();
    dbNameLabel.setText(text);
    // The label shows the friendly name, and the tooltip reveals the connection URL.
    dbNameLabel.setToolTipText("Connection Url: " + dbConfig.getDatabaseConnectionConfiguration().getConnectionUrl());
  }
}
