/*
 * Job that hashes a password and writes the hash into one column of the row chosen by an integer
 * primary key. It uses the database connection stored in the job context.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.job.AbstractJobAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import lombok.SneakyThrows;

public class JobSetPassword extends AbstractJobAction
{
  private String table;
  private String column;
  private int identifier;
  private String password;
  private String primaryKey;

  public JobSetPassword(String _table, String _column, String _primaryKey, int _identifier, String _password)
  {
    super("Set password");
    table = _table;
    column = _column;
    identifier = _identifier;
    password = _password;
    primaryKey = _primaryKey;
  }

  @Override
  @SneakyThrows
  public void execute(JobContext context) throws JobException
  {
    var databaseConnection = (IDatabaseConnection) context.getProperty("ch.veltavan.ivy.persistence.db.connection");
    // Table, column and key names are concatenated into the SQL text, since JDBC binds only
    // values. The hash and the identifier are bound parameters.
    String sql = "UPDATE " + table + " SET " + column + " = ? "
            + " WHERE " + primaryKey + " = ?";
    try (PreparedStatement preparedStatement = databaseConnection.getConnection().prepareStatement(sql))
    {
      // Only the hash from HashedPasswordVerifier reaches the database, never the plain password.
      String hashedPassword = HashedPasswordVerifier.hash(password);
      preparedStatement.setString(1, hashedPassword);
      preparedStatement.setInt(2, identifier);
      preparedStatement.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw new JobException(ex);
    }
    catch (PersistencyException ex)
    {
      throw new JobException(ex);
    }
  }
}
