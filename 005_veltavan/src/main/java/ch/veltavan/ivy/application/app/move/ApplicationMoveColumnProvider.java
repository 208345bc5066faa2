package ch.veltavan.ivy.application.app.move;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;
import java.util.stream.Stream;

/**
 * Names the database columns that an application move to another security system rewrites. A
 * provider names only the columns of its own tables; each list is empty by default.
 */
public interface ApplicationMoveColumnProvider {

  /**
   * A column that holds a security system id, with the column of the same row that holds the id
   * of the application the row belongs to.
   */
  record SecuritySystemColumn(ColumnName securitySystem, ColumnName appColumn) {}

  /**
   * @return the columns that hold ids of security members (users or roles)
   */
  default List<ColumnName> securityMemberColumns() {
    return List.of();
  }

  /**
   * @return the columns that hold security system ids
   */
  default List<SecuritySystemColumn> securitySystemColumns() {
    return List.of();
  }

  /**
   * @return the columns that hold ids of languages of the security system
   */
  default List<ColumnName> languagesColumns() {
    return List.of();
  }

  /**
   * Called after all rows are moved; a provider drops what it caches of the moved rows. Does
   * nothing by default.
   */
  default void invalidate() {
  }

  /**
   * @return all registered providers
   */
  static Stream<ApplicationMoveColumnProvider> all() {
    return IIvyExtensionPointManager.instance().getExtensions(ApplicationMoveColumnProvider.class).stream();
  }
}
