package ch.veltavan.ivy.persistence.db.oracle;

/**
 * <p>
 * Holds via {@link java.sql.Types} not supported database type constants.
 * </p>
 */
public interface OracleTypes
{
  /**
   * Vendor type code for Oracle timestamps with time zone, outside java.sql.Types.
   */
  int TIMESTAMP_TZ = -101;
}
