/*
 * Lays out the query tab as one column of bold expanders: target, definition, two fields sections
 * (write and read), condition, sort, limit and error. showKind shows and hides these for a query
 * kind. The definition is shown for ANY, the write fields for WRITE and UPDATE, and the read
 * fields and sort for READ. The condition is shown for READ, UPDATE and DELETE, and the limits for
 * ANY and READ, with one reflow at the end. The main method opens it in a test shell with the READ
 * layout.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.DbFieldsTable;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.DbOrderByTable;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.swt.layout.GridUtil;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class QueryTabComposite extends Composite
{
  /**
   * Kinds whose statements take a condition; showCondition excludes the condition expander for all
   * other kinds.
   */
  public static final EnumSet<QueryKind> CONDITIONABLE = EnumSet.of(QueryKind.READ, QueryKind.UPDATE, QueryKind.DELETE);
  /**
   * Kinds for which the limit expander stays in the layout.
   */
  public static final EnumSet<QueryKind> LIMITABLE = EnumSet.of(QueryKind.ANY, QueryKind.READ);
  public final BoldExpander typeExpander;
  public final DbTypeComposite type;
  public final BoldExpander definitionExpander;
  public final DbQueryAnyComposite any;
  public final BoldExpander writeExpander;
  public final DbFieldsTable write;
  public final BoldExpander readExpander;
  public final DbReadComposite read;
  /**
   * The three mutually exclusive main sections; showMainComponent keeps at most one of them in the
   * layout.
   */
  public final List<Composite> mainContents;
  public final BoldExpander sortExpander;
  public final DbOrderByTable sort;
  public final BoldExpander conditionExpander;
  public final DbConditionComposite condition;
  private GridData conditionGridMax;
  public final BoldExpander limitExpander;
  public final DbLimitComposite limits;
  public final BoldExpander errorExpander;
  public final DbErrorComposite error;
  

  public QueryTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));
    
    // Only target, definition and both fields sections are expanded here; condition, sort and
    // error are expanded by QueryTab when their values are not default, and DELETE expands the
    // condition in resizeCondition.
    typeExpander = expander("Target");
    {  
      type = new DbTypeComposite(typeExpander, SWT.NONE);
      typeExpander.setClient(type);
      typeExpander.setExpanded(true);
    }
    
    definitionExpander = expander("Definition");
    definitionExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    {
      any = new DbQueryAnyComposite(definitionExpander, SWT.NONE); 
      definitionExpander.setClient(any);
      definitionExpander.setExpanded(true);
    }
    
    writeExpander = expander("Fields");
    writeExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    {
      write = new DbFieldsTable(writeExpander, SWT.NONE);
      write.addExpressionColumn();
      writeExpander.setClient(write);
      writeExpander.setExpanded(true);
    }
    
    // Shares the title "Fields" with the write section; showMainComponent never leaves both in the
    // layout.
    readExpander = expander("Fields");
    readExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    {
      read = new DbReadComposite(readExpander, SWT.NONE);
      readExpander.setClient(read);
      readExpander.setExpanded(true);
    }
    // Holds the expanders, not their clients, so excluding one removes its header and content
    // together.
    mainContents = List.of(definitionExpander, writeExpander, readExpander);
    
    conditionExpander = expander("Condition");
    conditionGridMax = new GridData(SWT.FILL, SWT.FILL, true, false);
    conditionExpander.setLayoutData(conditionGridMax);
    
    {
      condition = new DbConditionComposite(conditionExpander, SWT.NONE);
      conditionExpander.setClient(condition);
    }

    sortExpander = expander("Sort");
    sortExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    {
      sort = new DbOrderByTable(sortExpander, SWT.NONE);
      sortExpander.setClient(sort);
    }
    
    limitExpander = expander("Limit");
    {
      limits = new DbLimitComposite(limitExpander, SWT.NONE);
      limitExpander.setClient(limits);
    }
    
    errorExpander = expander("Error");
    {
      error = new DbErrorComposite(errorExpander, SWT.NONE);
      errorExpander.setClient(error);
    }
  }

  private BoldExpander expander(String name)
  {
    BoldExpander expander = new BoldExpander(this, SWT.NONE);
    // Each expander gets horizontal fill as its default layout data; most callers replace it right
    // after.
    expander.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
    expander.setText(name);
    return expander;
  }

  public void showKind(QueryKind kind)
  {
    // The table selection in the target section is shown for every kind but ANY.
    type.showTable(kind != QueryKind.ANY);
    showMainComponent(kind);
    showCondition(CONDITIONABLE.contains(kind));
    resizeCondition(kind);
    // The sort expander is excluded for every kind except READ.
    GridUtil.exclude(sortExpander, QueryKind.READ != kind);
    showLimits(LIMITABLE.contains(kind));
    // The reflow runs once, after all exclusions are set.
    ExpandableCompositeUtil.reflow(this);
  }

  private void showMainComponent(QueryKind kind)
  {
    // mainContents comes from List.of and is immutable, so a copy is needed before remove.
    List<Composite> contents = new ArrayList<>(mainContents);
    
    Composite comp = getMainComponent(kind);
    // Example: DELETE maps to null, so all three main sections are excluded; READ keeps
    // readExpander and excludes the definition and write sections.
    if (comp != null)
    {
      GridUtil.exclude(comp, false);
      contents.remove(comp);
    }
    contents.stream().forEach(c -> GridUtil.exclude(c, true));
  }

  private Composite getMainComponent(QueryKind selection)
  {
    switch (selection)
    {
      case READ:
        return readExpander;
      case WRITE:
      case UPDATE:
        return writeExpander;
      case ANY:
        return definitionExpander;
      // Every kind not listed, DELETE among them, has no main section.
      default:
        return null;
    }
  }

  private void resizeCondition(QueryKind kind)
  {
    // For DELETE, the condition is the only section shown besides target and error, so it is
    // opened; other kinds leave its expansion unchanged.
    if (QueryKind.DELETE == kind)
    {
      conditionExpander.setExpanded(true);
    }
  }

  private void showCondition(boolean show)
  {
    GridUtil.exclude(conditionExpander, !show);
  }

  public void showLimits(boolean show)
  {
    GridUtil.exclude(limitExpander, !show);
  }
  
  public static void main(String[] args)
  {
    // Standalone preview of the composite in its READ layout.
    RootTestShell.run(shell -> {
      QueryTabComposite tab = new QueryTabComposite(shell);
      tab.showKind(QueryKind.READ);
      return tab;
    });
  }

}
