/*
 * Resolves the database column that a workflow property filters on. toColumnName asks four joiners
 * in turn for a legacy column and takes the first non-null answer. Failing that, it picks a table
 * from the property's type and uses the property name as the column, or an unqualified column of
 * that name when no type matches.
 */
package ch.veltavan.ivy.workflow.internal.property;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.workflow.CaseProperty;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IntermediateEventProperty;
import ch.veltavan.ivy.workflow.TaskProperty;
import ch.veltavan.ivy.workflow.TaskSwitchEventProperty;
import ch.veltavan.ivy.workflow.WorkflowEventProperty;
import ch.veltavan.ivy.workflow.internal.SecurityMemberJoiner;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CustomFieldJoiner;
import ch.veltavan.ivy.workflow.internal.query.LegacyNamePropertyJoiner;
import ch.veltavan.ivy.workflow.internal.query.LegacyPropertyJoiner;

/**
 * Do not use. API may change without notice.
 */
@Deprecated(since = "12.0.0", forRemoval = true)
public final class PropertyConverter
{
  private final IProperty property;
  
  public PropertyConverter(IProperty property)
  {
    this.property = property;
  }

  /**
   * Package-private entry point used when converting filter trees, which hold their properties
   * wrapped in atoms.
   */
  PropertyConverter(PropertyAtom propertyAtom)
  {
    this.property = propertyAtom.getProperty();
  }

  public ColumnName toColumnName()
  {
    ColumnName columnName = CustomFieldJoiner.getLegacyColumnNameFor(this.property);
    if (columnName != null)
    {
      return columnName;
    }
    columnName = SecurityMemberJoiner.toLegacyColumn(this.property);
    if (columnName != null)
    {
      return columnName;
    }
    columnName = LegacyPropertyJoiner.toLegacyColumn(this.property);
    if (columnName != null)
    {
      return columnName;
    }
    columnName = LegacyNamePropertyJoiner.toLegacyColumn(this.property);
    if (columnName != null)
    {
      return columnName;
    }
    // The instanceof checks run in this order, so a property implementing several of these types
    // gets the first matching table; e.g. a TaskProperty named Name that no joiner maps becomes
    // IWA_Task.Name.
    if (this.property instanceof TaskProperty)
    {
      return new ColumnName("IWA_Task", this.property.getName());
    }
    else if (this.property instanceof CaseProperty)
    {
      return new ColumnName("IWA_Case", this.property.getName());
    }
    else if (this.property instanceof TaskSwitchEventProperty)
    {
      return new ColumnName("IWA_TaskSwitchEvent", this.property.getName());
    }
    else if (this.property instanceof WorkflowEventProperty)
    {
      return new ColumnName("IWA_WorkflowEvent", this.property.getName());
    }
    else if (this.property instanceof IntermediateEventProperty)
    {
      return new ColumnName("IWA_IntermediateEvent", this.property.getName());
    }

    return new ColumnName(this.property.getName());
  }
}
