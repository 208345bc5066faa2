package ch.veltavan.db.jdbc;

import java.sql.SQLException;

/**
 * A {@link SQLException} that wraps an exception of another kind, so methods that declare only
 * SQLException can pass it on.
 */
public class SQLWrapperException extends SQLException {
  private static final long serialVersionUID = 1L;

  public SQLWrapperException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}
