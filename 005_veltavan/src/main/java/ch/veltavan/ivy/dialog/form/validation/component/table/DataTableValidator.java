/*
 * Validates a data table and its columns, and supplies the currentRow local variable that lets
 * expressions refer to one row. validate first checks the table's value and maxRows expressions,
 * then either warns that the table has no columns or validates each column. For each column, its
 * value, header and visible expressions are checked with currentRow bound to the table's value,
 * and each button inside the column goes to ButtonValidator. DialogValidator also builds an
 * instance of this class only to obtain currentRowLocalVariable.
 */
package ch.veltavan.ivy.dialog.form.validation.component.table;

import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.component.table.DataTableColumn;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.dialog.form.validation.component.action.ButtonValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElExpression;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import org.apache.commons.lang3.StringUtils;

public class DataTableValidator implements ComponentValidatorRegistry.ComponentValidator {

  private final DataTable dataTable;

  public DataTableValidator(DataTable dataTable) {
    this.dataTable = dataTable;
  }

  @Override
  public void validate(FormValidationContext context, ProjectValidatorResult.Path path) {
    validateExpressionProps(context, path);
    validateColumns(context, path);
  }

  private void validateColumns(FormValidationContext context, ProjectValidatorResult.Path path) {
    if (dataTable.getComponents().isEmpty()) {
      context.result().add(ProjectValidatorResult.Message.warn(path).text("Table has no columns"));
    } else {
      // Columns are visited only when present; an empty table yields one warning and no column
      // checks.
      dataTable.getComponents().forEach(column -> validateColumn(column, context));
    }
  }

  private void validateExpressionProps(FormValidationContext context, ProjectValidatorResult.Path path) {
    new ExpressionPropertyValidator(context, path.add("value"))
            .validate(dataTable.getValue());
    new ExpressionPropertyValidator(context, path.add("maxRows"))
            .validate(dataTable.getMaxRows());
  }

  private void validateColumn(DataTableColumn column, FormValidationContext context) {
    // Column and button messages use a path built from their own cid rather than from the table's
    // path.
    var columnPath = ProjectValidatorResult.Path.of(column.getCid());
    // Action columns may leave the value empty. For other columns, a null, empty or
    // whitespace-only expression gets this warning, and the expression is still validated below.
    if (!column.getAsActionColumn() && StringUtils.isBlank(column.getValue().expression())) {
      context.result().add(ProjectValidatorResult.Message.warn(columnPath, "value")
              .text("Column Value should not be empty. Use the keyword 'currentRow' in the EL " +
                      "expression (e.g. #{currentRow} or #{currentRow.<property>}) to access the row object."));
    }
    // Binding currentRow to the table's value expression lets expressions such as
    // #{currentRow.name} resolve against the row objects.
    new ExpressionPropertyValidator(context, columnPath.add("value"))
            .localVariable("currentRow", dataTable.getValue())
            .validate(column.getValue().expression());
    new ExpressionPropertyValidator(context, columnPath.add("header"))
            .localVariable("currentRow", dataTable.getValue())
            .validate(column.getHeader().expression());
    new ExpressionPropertyValidator(context, columnPath.add("visible"))
            .localVariable("currentRow", dataTable.getValue())
            .validate(column.getVisible().expression());
    column.getComponents().forEach(button -> validateColumnButtons(button, context));
  }

  private static void validateColumnButtons(Button button, FormValidationContext context) {
    var buttonPath = ProjectValidatorResult.Path.of(button.getCid());
    var buttonValidator = new ButtonValidator(button);
    buttonValidator.validate(context, buttonPath);
  }

  /**
   * Wraps the table's value as a collection-valued variable named currentRow, the same name the
   * column checks bind.
   */
  public ElLocalVariable currentRowLocalVariable() {
    return ElLocalVariable.createWithCollectionValue("currentRow", ElExpression.of(this.dataTable.getValue()));
  }
}
