/*
 * Sets up an in-memory system database when the engine runs in demo or maintenance mode, after
 * printing a boxed console banner that warns all data is lost on restart. The public method prints
 * the banner and builds a database creator from the given configuration. It then runs the
 * creator's job through an executor that logs at DEBUG level, with each of the two steps inside
 * its own named trace span. The banner ends with a print and no newline, so "done." appears on the
 * same console line once the job finishes.
 */
package ch.veltavan.ivy.server.impl;

import ch.veltavan.cli.Style;
import ch.veltavan.cli.StyledText;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.persistence.db.DatabaseCreator;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.job.LoggerJobExecutor;
import ch.veltavan.log.Logger;

import org.apache.log4j.Level;

public final class ServerLauncherHelper
{
  public static void createMemorySystemDatabaseForDemoMode(DatabaseConnectionConfiguration systemDbConfig, Logger ivyLogger) throws Exception
  {
    printDemoInfos(ivyLogger);
    LoggerJobExecutor executor = new LoggerJobExecutor(ivyLogger, Level.DEBUG);

    DatabaseCreator creator;
    try (var span = Span.openNamed(() -> "Create System Database Creator"))
    {
      creator = DatabasePersistencyServiceFactory.createDatabaseCreator(systemDbConfig);
    }

    try (var span = Span.openNamed(() -> "Create System Database"))
    {
      executor.execute(creator.createDatabaseCreationJob());
    }
    System.out.println("done.");
  }
  
  private static void printDemoInfos(final Logger ivyLogger)
  {
    System.out.println();
    System.out.println( new StyledText("*****************************************************", Style.WARNING) );
    String warning = "all your data is lost after restart!";
    // Any mode other than DEMO, not only maintenance, gets the maintenance banner and warning.
    if (EngineMode.is(EngineMode.DEMO))
    {  
      System.out.println( new StyledText("*                 D E M O   M O D E                 *", Style.WARNING));
      warning = "In demo mode " + warning;
      ivyLogger.info(warning);
    }
    else
    {
      System.out.println( new StyledText("*          M A I N T E N A N C E   M O D E          *", Style.WARNING));
      warning = "In maintenance mode " + warning;
      ivyLogger.info(warning);
    }
    System.out.println( new StyledText("*****************************************************", Style.WARNING) );
    System.out.println();
    System.out.print(new StyledText(warning, Style.WARNING));
    System.out.println();
    System.out.println();
    System.out.print( "Creating system database in memory ... ");
  }

}
