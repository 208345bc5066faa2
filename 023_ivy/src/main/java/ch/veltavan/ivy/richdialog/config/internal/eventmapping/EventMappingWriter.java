package ch.veltavan.ivy.richdialog.config.internal.eventmapping;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.util.Version;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * EventMappingWriter - Utility facility for writing Event Mappings to an output stream.
 */
public class EventMappingWriter
{

  /** The implemented format version. */
  public static final String FORMAT_VERSION = "1.0";


  
  /**
   * Writes the given event-to-Process mappings to the given outputstream.
   * 
   * @param mappings the mappings to be written.
   * @param os the output stream to write to (will be closed after writing!)
   * @throws IOException if the data could not be written due to a general io problem.
   */
  public static void writeMappings(Collection<IEventMapping> mappings, OutputStream os) throws IOException
  {
    OutputStreamWriter w = null; // use writer to simplify encoding
    try {
      // ### Create writer
      w = new OutputStreamWriter(os, "UTF-8");
      // ### Write Version
      writeVersionCommentHeader(w);
      // The header is written first. The reader drops '#' lines that have no separator, so the
      // header never becomes a mapping.
      writeMappings(mappings, w);
    }
    finally
    {
      // The writer must be closed before the stream so that its buffered characters are flushed.
      // Closing the stream first would lose output.
      IOUtils.closeQuietly(w); // don't fail if an error occurs here
      IOUtils.closeQuietly(os); // don't fail if an error occurs here
    }
  }
  

  
  /**
   * writes a version comment header.
   * @param w
   * @throws IOException 
   */
  private static void writeVersionCommentHeader(OutputStreamWriter w) throws IOException
  {
    // A new SimpleDateFormat is created on each call because instances are not thread-safe. It
    // uses the default time zone.
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Version ivyVersion = Advisor.getAdvisor().getVersion();
    String versionStr = ivyVersion.getVersionString(3, 0);
    
    w.write("# Ivy RichDialog Event-Mapping Data\n");
    // The header line reads "# <yyyy-MM-dd HH:mm:ss> | <product version> | 1.0".
    w.write("# "+df.format(new Date())+" | "+versionStr+" | "+FORMAT_VERSION+"\n");
  }

  

  /**
   * Writes event-to-Process mappings to the given outputstream.
   * Will NOT close the writer.
   * @param mappings the mappings to be written.
   * @param w the output stream writer to write the mappings to (will NOT be closed after writing!)
   * @throws IOException if the data could not be written due to a general io problem.
   */
  private static void writeMappings(Collection<IEventMapping> mappings, OutputStreamWriter w) throws IOException
  {
    // ### write line by line
    for (IEventMapping mapping : mappings)
    {
      // Lines always end with "\n". Nothing is escaped, so a mapping string containing a line
      // break would be read back as two lines.
      w.write(mapping.getMappingString());
      w.write("\n");
    }
  }

  
  
}
