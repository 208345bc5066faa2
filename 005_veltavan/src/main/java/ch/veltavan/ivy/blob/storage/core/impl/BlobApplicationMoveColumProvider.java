/*
 * Tells the application-move code which blob table columns hold security member ids. It also gives
 * the security system id column together with its application id column. Both lists are fixed and
 * built once.
 */
package ch.veltavan.ivy.blob.storage.core.impl;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.app.move.ApplicationMoveColumnProvider;
import ch.veltavan.ivy.blob.storage.core.db.DbBlobData;

import java.util.List;

public class BlobApplicationMoveColumProvider implements ApplicationMoveColumnProvider {

  private static final List<ColumnName> SECURITY_MEMBER_COLS = List.of(
      DbBlobData.COLUMN_CREATOR_ID,
      DbBlobData.COLUMN_MODIFIER_ID
  );

  /**
   * Each entry pairs the security system id column with the application id column of the same blob
   * row.
   */
  private static final List<SecuritySystemColumn> SECURITY_SYSTEM_COLS = List.of(
      new SecuritySystemColumn(DbBlobData.COLUMN_SECURITY_SYSTEM_ID, DbBlobData.COLUMN_APPLICATION_ID)
  );

  @Override
  public List<ColumnName> securityMemberColumns() {
    return SECURITY_MEMBER_COLS;
  }

  @Override
  public List<SecuritySystemColumn> securitySystemColumns() {
    return SECURITY_SYSTEM_COLS;
  }

}
