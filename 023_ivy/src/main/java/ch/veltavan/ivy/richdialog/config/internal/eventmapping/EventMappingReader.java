package ch.veltavan.ivy.richdialog.config.internal.eventmapping;

import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * EventMappingReader - Utility facility for reading Event Mappings from an input stream.
 */
public class EventMappingReader
{
  private static final Logger LOGGER = Logger.getPackageLogger(EventMappingReader.class);


  // ==============
  // Static Methods
  // ==============
  
  /**
   * reads Event-to-Process mappings from the given input stream.
   * Lines with invalid format are skipped and logged.
   * @param is the input stream to read from (will be closed after reading!)
   * @return Returns the read mappings.
   * @throws IOException if the mappings could not be read due to a general io problem.
   */
  public static List<IEventMapping> readEventMappings(InputStream is) throws IOException, InvalidFormatException
  {
    BufferedReader reader = null; // (use buffered reader to optimize data transfer)
    try
    {
      // UTF-8 matches the encoding EventMappingWriter uses.
      reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); // use a UTF-8 reader
      return readEventMappings(reader);
    }
    finally
    {
      // Closing the reader also closes the stream. The second quiet close covers the case where
      // the reader was never created.
      IOUtils.closeQuietly(reader); // don't fail if an error occurs here
      IOUtils.closeQuietly(is); // don't fail if an error occurs here
    }
  }

  /**
   * reads Event-to-Process mappings from the given reader.
   * @param reader the reader to read from (will NOT be closed!)
   * @return Returns the read mappings.
   * @throws IOException if the mappings could not be read due to a general io problem.
   */
  private static List<IEventMapping> readEventMappings(BufferedReader reader) throws IOException
  {
    List<IEventMapping> eventMappings = new ArrayList<IEventMapping>();
    
    // ### read line by line
    String line = reader.readLine();
    // Counts only lines rejected with InvalidFormatException. Blank lines and comment-only lines
    // are not counted.
    int invalidFormatCount = 0;
    while (line!=null)
    {
      // ### remove (leading AND trailing) whitespaces, cut off trailing comments
      line = cutOffTrailingComments(line.trim());
      // ### maybe line empty?
      if ( ! StringUtils.isEmpty(line) )
      {
        // Only format errors are skipped. A RuntimeException from EventMapping aborts the whole
        // read and discards the mappings gathered so far.
        try {
          // ### try to read a line
          eventMappings.add(new EventMapping(line));
        } catch (InvalidFormatException ex) {
          invalidFormatCount++;
          LOGGER.warn("Event2ProcessMapping could not be created", ex);
        }
      }
      // ### read the next line
      line = reader.readLine();
    }
    
    if (invalidFormatCount>0)
    {
      // The total is rejected lines plus accepted ones. For example, 2 rejected and 8 read are
      // reported as "2 ... out of a total of 10".
      LOGGER.warn("{0} event mappings (out of a total of {1} mappings) could not be read due to invalid format (see previous warnings). As a consequence, event mapping may not work 100% correctly.",
                  invalidFormatCount, invalidFormatCount + eventMappings.size());
    }
    return eventMappings;
  }


  /**
   * The search for '#' starts at the separator. With no separator, indexOf(-1) searches from 0, so
   * a header line like "# Ivy..." becomes empty and is skipped. With a separator, "a#b--->c # x"
   * becomes "a#b--->c ": a '#' in the event part is kept, but any '#' in the action part starts a
   * comment.
   */
  private static String cutOffTrailingComments(String line)
  {
    int rightSide = line.indexOf(EventMapping.PROCESS_SEPARATOR);
    int trailingCommentPosition = line.indexOf('#',rightSide);
    if (trailingCommentPosition > -1) line = line.substring(0,trailingCommentPosition);
    return line;
  }

  
  
}
