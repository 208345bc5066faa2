/*
 * An SWT panel that lets the user type SQL, run it against the selected database configuration,
 * and see the rows or a message in a table below. The Execute button calls executeQuery. It does
 * nothing until setDatabaseSelection has supplied a configuration. Otherwise it runs the statement
 * inside a process model version context built from that configuration's project. A result set
 * fills the table with one column per result column, while other statements and SQL errors replace
 * the table with a single-cell message. Large-object and byte values are cut to MAX_LENGTH
 * characters or bytes.
 */
package ch.veltavan.ivy.designer.database.querydialog;

import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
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

public class SqlQueryComposite extends Composite
{
  /**
   * Cap on characters read from a Clob and on bytes rendered from a Blob or byte array; longer
   * values get a trailing "...".
   */
  private static final int MAX_LENGTH = 2048;
  /**
   * Bytes render as colon-separated uppercase pairs, e.g. the bytes 10 and -1 become "0A:FF".
   */
  private static final HexFormat HEX_FORMAT = HexFormat.ofDelimiter(":").withUpperCase();
  private Label dbSelectionLabel;
  private Label dbNameLabel;
  private SashForm sashForm;
  private Text sqlText;
  private Table resultTable;
  private Button executeButton;
  private IDatabaseConfiguration dbConfig;

  public SqlQueryComposite(Composite parent, int style)
  {
    super(parent, style);
    initialize();
  }

  private void initialize()
  {
    GridLayout gridLayout = new GridLayout();
    // Row one holds the caption label, the database name label and the Execute button; the sash
    // form below spans all three columns.
    gridLayout.numColumns = 3;
    gridLayout.horizontalSpacing = 5;
    dbSelectionLabel = new Label(this, SWT.NONE);
    dbSelectionLabel.setText("Database Configuration:");
    dbNameLabel = new Label(this, SWT.NONE);
    dbNameLabel.setText("None");
    setLayout(gridLayout);
    createExecuteButton();
    createSashForm();
  }

  private void createExecuteButton()
  {
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.END;
    gridData.verticalAlignment = GridData.CENTER;
    executeButton = new Button(this, SWT.NONE);
    executeButton.setText("Execute");
    executeButton.setLayoutData(gridData);
    executeButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> executeQuery()));
  }

  private void createSashForm()
  {
    GridData gridData = new GridData();
    gridData.horizontalSpan = 3;
    gridData.widthHint = -1;
    gridData.heightHint = -1;
    gridData.grabExcessVerticalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    sashForm = new SashForm(this, SWT.NONE);
    // Vertical orientation stacks the SQL editor above the result table.
    sashForm.setOrientation(SWT.VERTICAL);
    sashForm.setLayoutData(gridData);
    sqlText = new Text(sashForm, SWT.MULTI | SWT.BORDER);
    resultTable = new Table(sashForm, SWT.FULL_SELECTION);
    resultTable.setHeaderVisible(true);
    resultTable.setLinesVisible(true);
  }

  public void setSqlQuery(String sqlText)
  {
    this.sqlText.setText(sqlText);
  }

  public String getSqlQuery()
  {
    return sqlText.getText();
  }

  private void executeQuery()
  {
    // With no configuration there is nothing to connect to, so clicking Execute is silently
    // ignored.
    if (dbConfig == null)
    {
      return;
    }
    String sqlStatement = sqlText.getText();
    // The connection is opened inside a context built from the process model version of the
    // configuration's project.
    var pmv = IProcessModelVersion.of(dbConfig.getExternalDatabaseConfigurationContainer().project());
    var context = new ProcessModelVersionContext(pmv);
    context.runInContext(() -> executeQuery(sqlStatement));
  }

  private void executeQuery(String sqlStatement)
  {
    // Try-with-resources closes the statement and connection whether execution succeeds or throws.
    try (Connection connection = DatabaseUtil.openConnection(dbConfig.getDatabaseConnectionConfiguration());
            Statement stmt = connection.createStatement())
    {
      stmt.execute(sqlStatement);
      // JDBC returns no result set when the first result is an update count or nothing, so DDL and
      // DML statements show "Done!".
      try (ResultSet rs = stmt.getResultSet())
      {
        if (rs != null)
        {
          fillTable(rs);
        }
        else
        {
          setMessageToTable("", "Done!");
        }
      }
    }
    catch (SQLException e)
    {
      // Any SQLException from connecting, executing or reading metadata replaces the table
      // contents with the error text.
      setMessageToTable("SQL Error", e.getLocalizedMessage());
    }
  }

  private void fillTable(ResultSet rs) throws SQLException
  {
    clearTable();
    // The table is hidden while columns and rows are rebuilt; if an SQLException escapes,
    // setMessageToTable makes it visible again.
    resultTable.setVisible(false);
    ResultSetMetaData rsMeta = rs.getMetaData();
    int columnCount = rsMeta.getColumnCount();
    for (int i = 0; i < columnCount; i++)
    {
      // JDBC columns are 1-based, hence i + 1; the label reflects an SQL alias where one is given.
      String columnLabel = rsMeta.getColumnLabel(i + 1);
      TableColumn column = new TableColumn(resultTable, SWT.LEFT);
      column.setText(columnLabel);
      column.setWidth(100);
    }
    while (rs.next())
    {
      TableItem item = new TableItem(resultTable, SWT.NONE);
      String[] rowData = new String[columnCount];
      for (int i = 1; i <= columnCount; i++)
      {
        String value;
        // A failure reading one cell puts the exception text in that cell instead of aborting the
        // whole result.
        try
        {
          value = toString(rs.getObject(i));
        }
        catch (SQLException e)
        {
          value = e.toString();
        }
        rowData[i - 1] = value;
      }
      item.setText(rowData);
    }
    resultTable.setVisible(true);
  }

  private String toString(Object value) throws SQLException
  {
    if (value instanceof Clob clob)
    {
      // Clob positions are 1-based; a 3000-character Clob shows its first 2048 characters followed
      // by "...".
      String str = clob.getSubString(1, MAX_LENGTH);
      if (clob.length() > MAX_LENGTH)
      {
        str += "...";
      }
      return str;
    }
    if (value instanceof Blob blob)
    {
      // A 5000-byte Blob shows its first 2048 bytes as hex pairs followed by "...".
      byte[] bytes = blob.getBytes(1, MAX_LENGTH);
      String str = toHex(bytes);
      if (blob.length() > MAX_LENGTH)
      {
        str += "...";
      }
      return str;
    }
    if (value instanceof byte[] bytes)
    {
      String str = toHex(bytes);
      if (bytes.length > MAX_LENGTH)
      {
        str += "...";
      }
      return str;
    }
    // All other values use their string form, so SQL NULL shows as "null".
    return String.valueOf(value);
  }

  private String toHex(byte[] bytes)
  {
    // The range is clamped so byte arrays longer than MAX_LENGTH format only their first 2048
    // bytes.
    return HEX_FORMAT.formatHex(bytes, 0, Math.min(bytes.length, MAX_LENGTH));
  }

  private void setMessageToTable(String columnTitle, String message)
  {
    clearTable();
    resultTable.setVisible(true);
    TableColumn column = new TableColumn(resultTable, SWT.NONE);
    column.setText(columnTitle);
    TableItem item = new TableItem(resultTable, 0);
    item.setText(message);
    // Packing sizes the single column to fit the message.
    column.pack();
  }

  private void clearTable()
  {
    // removeAll drops only rows, so columns are disposed separately.
    resultTable.removeAll();
    int remainingColumns = resultTable.getColumnCount();
    while (remainingColumns > 0)
    {
      // Index 0 is always disposed because each disposal shifts the remaining columns down; the
      // count was taken once before the loop.
      resultTable.getColumn(0).dispose();
      --remainingColumns;
    }
  }

  /**
   * The configuration must not be null, because updateDatabaseLabel dereferences it.
   */
  public void setDatabaseSelection(IDatabaseConfiguration dbConfig)
  {
    this.dbConfig = dbConfig;
    updateDatabaseLabel();
  }

  private void updateDatabaseLabel()
  {
    String text = dbConfig.getUserFriendlyName();
    dbNameLabel.setText(text);
    // The tooltip exposes the connection URL behind the friendly name shown in the label.
    dbNameLabel.setToolTipText("Connection Url: " + dbConfig.getDatabaseConnectionConfiguration().getConnectionUrl());
  }

}
