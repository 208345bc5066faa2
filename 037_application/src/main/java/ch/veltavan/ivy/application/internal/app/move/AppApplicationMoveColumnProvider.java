/*
 * Supplies the one column pair ApplicationMover uses to set the security system id on the
 * application table row, matched by the application id column.
 */
package ch.veltavan.ivy.application.internal.app.move;

import ch.veltavan.ivy.application.app.move.ApplicationMoveColumnProvider;
import ch.veltavan.ivy.application.internal.db.DbApplicationData;

import java.util.List;

/**
 * Exposes the application table's security system {@link ch.veltavan.db.sql.ColumnName}
 * for application moving.
 */
public class AppApplicationMoveColumnProvider implements ApplicationMoveColumnProvider {

  @Override
  public List<SecuritySystemColumn> securitySystemColumns() {
    return List.of(
      new SecuritySystemColumn(DbApplicationData.COLUMN_SECURITY_SYSTEM_ID, DbApplicationData.COLUMN_APPLICATION_ID)
      );
  }

}
