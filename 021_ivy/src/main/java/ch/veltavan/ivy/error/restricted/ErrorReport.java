package ch.veltavan.ivy.error.restricted;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Builds a text report: a header, then each dumper under its own delimiter line, then a closing
 * delimiter.
 */
public class ErrorReport
{
  private static final Logger LOGGER = Logger.getPackageLogger(ErrorReport.class);
  private static final char DELIMITER = '-';
  private static final String DELIMITER_LINE = "-----------------------------------------------------------------------------------------------";
  static final String DELIMITER_LINE_PREFIX = "---";
  
  /**
   * Filled once in the static initializer. Registration order is the order of sections in the
   * report.
   */
  private static final List<IDumper> All_DUMPERS = new ArrayList<>();
  private static final List<IDumper> FAST_DUMPERS = new ArrayList<>();

  /**
   * Every dumper goes into All_DUMPERS. Fast ones also go into FAST_DUMPERS.
   */
  private static void registerStandardDumper(IDumper dumper, boolean fast)
  {
    All_DUMPERS.add(dumper);
    if (fast)
    {
      FAST_DUMPERS.add(dumper);
    }
  }

  static
  {
    registerStandardDumper(new IvyVersionDumper(), true);
    registerStandardDumper(new IvyThreadContextDumper(), true);
    registerStandardDumper(new JavaDumper(), true);
    registerStandardDumper(new OsDumper(), true);
    // This is the only dumper registered as slow, so it is left out whenever slow dumpers are
    // excluded.
    registerStandardDumper(new NetworkDumper(), false);
    registerStandardDumper(new MemoryDumper(), true);
    registerStandardDumper(new GcDumper(), true);
    registerStandardDumper(new ThreadStackTraceDumper(), true);
    registerStandardDumper(new LicenceDumper(), true);
    registerStandardDumper(new OsgiDumper(), true);
    registerStandardDumper(new EclipseDumper(), true);
    registerStandardDumper(new LogFileDumper(), true);
    registerStandardDumper(new PerformanceDumper(), true);
  }
  
  /**
   * Creates an error report string which will be used for information purpose or error tracing.
   *
   * @param th the exception which should be included into the report
   * @return the error report string
   */
  public static String createErrorReport( Throwable th )
  {
    // Uses only the fast dumpers.
    return createErrorReport(th, getStandardDumpers(true));
  }
  
  /**
   * Includes all {@link IDumper}s that are part of the standard runtime distribution.
   *
   * @return all standard dumpers
   */
  private static IDumper[] getStandardDumpers(boolean excludeSlowDumpers)
  {
    // toArray returns a new array, so callers cannot change the registered lists.
    return (excludeSlowDumpers ? FAST_DUMPERS : ErrorReport.All_DUMPERS).toArray(IDumper[]::new);
  }
  
  /**
   * Add all standard error dumper + the given dumpers on he way.
   * @param excludeSlowDumpers if <code>true</code> costly dumpers which are expensive to invoke are ignored
   * @param otherDumpers custom dumpers which are added in the way
   * @return the merged dumper array, never <code>null</code>
   */
  public static IDumper[] addStandardDumpers(boolean excludeSlowDumpers, IDumper... otherDumpers)
  {
    // Standard dumpers come first, followed by the given ones. A null otherDumpers yields just a
    // copy of the standard array.
    return ArrayUtils.addAll(getStandardDumpers(excludeSlowDumpers), otherDumpers);
  }

  /**
   * Creates an error report string which will be used for information purpose or error tracing.
   *
   * @param th the exception which should be included into the report
   * @param dumpers the additional error dumpers
   * @return the error report string
   */
  public static String createErrorReport( Throwable th, IDumper... dumpers )
  {
    // With a null throwable no ThrowableDumper is added. Otherwise the exception becomes the first
    // section.
    if( th != null )
    {
      dumpers = addDumperBefore(new ThrowableDumper(th), dumpers);
    }
    return createErrorReport( dumpers );
  }

  /**
   * Adds a dumper that is placed on first position in front of the given dumpers.
   * @param dumperToAddFirst dumper which should appear first in the result
   * @param dumpers other dumpers
   * @return the result, never <code>null</code>
   */
  public static IDumper[] addDumperBefore(IDumper dumperToAddFirst, IDumper... dumpers)
  {
    // dumpers must not be null. An empty array gives a one-element result.
    IDumper[] result = new IDumper[dumpers.length+1];
    result[0] = dumperToAddFirst;
    System.arraycopy(dumpers, 0, result, 1, dumpers.length);
    return result;
  }
  
  /**
   * Creates an error report string which will be used for information purpose or error tracing.
   *
   * @param dumpers the additional error dumpers.
   * @return the error report string
   */
  public static String createErrorReport(IDumper... dumpers)
  {
    // Closing a StringWriter has no effect on its content, so the text is still complete when
    // toString runs.
    try(StringWriter stringWriter = new StringWriter(4096);
        PrintWriter pw = new PrintWriter(stringWriter))
    {
      dumpHeader( pw );
      for( IDumper dumper : dumpers )
      {
        writerDumperHeader(pw, dumper );
        try
        {
          dumper.dump( pw );
        }
        // a failing dumper must not stop the other dumpers from writing their information
        catch (Throwable th) {
          LOGGER.error("Error Dumper ''{0}'' has thrown an unexpected exception", th, dumper.getName());
        }
        // The separating blank line is written even when the dumper failed.
        pw.println();
      }
      pw.println(DELIMITER_LINE);
      return stringWriter.toString();
    }
    catch( Exception ex )
    {
      // Wraps checked exceptions such as the IOException declared by StringWriter.close.
      throw new RuntimeException(ex);
    }
  }

  private static void writerDumperHeader( PrintWriter pw, IDumper dumper )
  {
    pw.print( DELIMITER_LINE_PREFIX );
    pw.print( ' ' );
    pw.print( dumper.getName() );
    pw.print( ' ' );

    // Pads with '-' up to the length of DELIMITER_LINE. For example, "Java" uses 3 + 1 + 4 + 1 = 9
    // characters before padding. A name too long for the line gets no padding.
    int i = DELIMITER_LINE_PREFIX.length() + 1 + dumper.getName().length() + 1;
    while( i < DELIMITER_LINE.length() )
    {
      pw.print( DELIMITER );
      i++;
    }
    pw.println();
  }

  private static void dumpHeader( PrintWriter writer )
  {
    writer.println( DELIMITER_LINE );
    writer.println( Advisor.instance().getApplicationName() + " Error Report" );
    writer.println( DELIMITER_LINE );
    writer.println();
    writer.println( "Please send this error report to the system administrator." );
    writer.println();
    writer.println( "Thanks helping us improving the product!" );
    writer.println();
  }

  /**
   * just for ad hoc testing
   */
  public static void main( String[] args )
  {
    System.out.println( createErrorReport( new Exception() ) );
  }
}
