/*
 * Single-column editable table of web page links. Each row is a LinkEntry, whose value is shown as
 * text and edited in place through a text cell editor. An edit is written straight into the entry.
 * A main method shows the table in a test shell with two sample entries.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.webpage;

import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.AbstractTypedViewerColumn;
import ch.veltavan.swt.table.TableComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A table listing the links of a web page.
 */
public class LinkTable extends TableComposite<LinkTable.LinkEntry>
{
  public LinkTable(Composite parent, int style)
  {
    super(parent, style);
    addLinkColumn();
  }

  private void addLinkColumn()
  {
    // The link column is the only column, so it sits at index 0.
    var idx = 0;

    Function<LinkEntry, Object> getter = param -> param.value;
    // Weight 3 with resizing allowed; as the only column, it takes all the weighted width.
    var linkCol = addColumn("Links", new ColumnWeightData(3, true), idx)
      .withTextProvider(param -> param.value);

    linkCol.withEditingSupport(() -> createTextCellEditor(), getter, this::write);
  }

  /**
   * Casts the edited value to String, stores it in the row's entry, and returns it. A value that
   * is not a String throws ClassCastException.
   */
  private String write(AbstractTypedViewerColumn.Edited<LinkEntry> param)
  {
    String object = (String) param.value;
    return param.element.value = object;
  }

  public static void main(String[] args)
  {
    RootTestShell.run(LinkTable::createTestTable);
  }

  private static LinkTable createTestTable(Shell shell)
  {
    LinkTable table = new LinkTable(shell, SWT.NONE);
    var params = List.of(
      new LinkEntry("a.ivp"),
      new LinkEntry("out2.ivp")
      );
    // The list is copied into an ArrayList because List.of returns an unmodifiable list.
    table.setItems(new ArrayList<>(params));
    return table;
  }

  /**
   * One link row. Its value is a file name such as "a.ivp", and the no-argument constructor makes
   * it the empty string.
   */
  public static class LinkEntry {
    private String value;

    public LinkEntry() {
      this("");
    }

    public LinkEntry(String file) {
      value = file;
    }

    public String getValue()
    {
      return value;
    }

    /**
     * Blank counts as empty, so null, "" and whitespace-only values all return true.
     */
    public boolean isEmpty()
    {
      return StringUtils.isBlank(value);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null)
      {
        return false;
      }
      if (obj == this)
      {
        return true;
      }
      if (LinkEntry.class != obj.getClass())
      {
        return false;
      }

      LinkEntry other = (LinkEntry) obj;
      return new EqualsBuilder().append(this.value, other.value).isEquals();
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder().append(this.value).toHashCode();
    }
  }

}
