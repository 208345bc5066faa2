package ch.veltavan.ivy.persistence.db.migrate;

import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.ivy.persistence.db.convert.ApplicationYamlLocationConverterJob;
import ch.veltavan.ivy.persistence.db.convert.ConfigWriter;
import ch.veltavan.ivy.persistence.db.convert.IConfigWriter;
import ch.veltavan.job.AbstractJobAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;
import ch.veltavan.job.JobLogger;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.Map;

/**
 * An action that will be executed on a version upgrade.<br/>
 * <br/>
 * You can implement your custom logic in {@link #run(DatabaseMigrationContext)}.
 */
public abstract class DatabaseMigration extends AbstractJobAction
{
  public DatabaseMigration(String name)
  {
    super(name);
  }
  
  /**
   * Reads the JDBC connection and quoter from fixed job context property keys. A value of another
   * type fails the cast here.
   */
  @Override
  public void execute(JobContext context) throws JobException
  {
    Connection connection = (Connection) context.getProperty("ch.veltavan.jdbc.connection");
    ISqlQuoter quoter = (ISqlQuoter) context.getProperty("ch.veltavan.jdbc.quoter");
    JobLogger log = context.getLogger();
    
    // Application file directories are read from the same connection before run(), so the config
    // writer is built for them up front.
    Map<String, Path> appDirs = ApplicationYamlLocationConverterJob.Converter.loadApplicationFileDirsFromDb(connection, log);
    IConfigWriter configWriter = ConfigWriter.create(log, appDirs);
    IConfigWriter legacyConfigWriter = ConfigWriter.createWithLegacyAppConfig(log);
    try 
    {
      run(new DatabaseMigrationContext(connection, log, quoter, legacyConfigWriter, configWriter));
    }
    catch (Exception ex)
    {
      // Every exception from run(), checked or unchecked, reaches the job framework as a
      // JobException.
      throw new JobException("Could not execute migration", ex);
    }
  }
  
  /**
   * Executes the upgrade action on the database.
   */
  public abstract void run(DatabaseMigrationContext ctx) throws Exception;

  /**
   * The version the migration is targeted for.
   * @return the version this migration is executed for.
   */
  public abstract int version();
}
