package ch.veltavan.ivy.error.restricted;

import java.io.PrintWriter;

/**
 * A dumper is used to write out some details information.The dumper is a module of the error report. 
 */
public interface IDumper
{
  
  /**
   * Gets the name of the dumper.
   * 
   * @return the name of the dumper to identify it in the error report
   */
  String getName();

  /**
   * Dumps the current state as string into the stream.
   * 
   * @param pw the print writer
   */
  void dump(PrintWriter pw);

}
