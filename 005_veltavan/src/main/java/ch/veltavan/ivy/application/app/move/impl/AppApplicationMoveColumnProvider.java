package ch.veltavan.ivy.application.app.move.impl;

import ch.veltavan.ivy.application.app.move.ApplicationMoveColumnProvider;
import ch.veltavan.ivy.application.internal.db.DbApplicationData;

import java.util.List;

/**
 * Defines the database columns that holds the reference to an application.
 * These columns will be updated when an application is moved to another Security System.
 */
public class AppApplicationMoveColumnProvider implements ApplicationMoveColumnProvider {

  @Override
  public List<SecuritySystemColumn> securitySystemColumns() {
    // The application row itself: its security system id is set to the target where the
    // application id matches the moved application.
    return List.of(new SecuritySystemColumn(
        DbApplicationData.COLUMN_SECURITY_SYSTEM_ID,
        DbApplicationData.COLUMN_APPLICATION_ID));
  }
}
