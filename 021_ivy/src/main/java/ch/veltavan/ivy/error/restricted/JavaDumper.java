/*
 * Prints the Java version, vendor and VM properties, each shown as empty text when unset. Then,
 * under a subtitle, it prints every system property as a key=value line.
 */
package ch.veltavan.ivy.error.restricted;

import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * The Java dumper.
 * 
 */
public class JavaDumper extends AbstractDumper
{

  /**
   * The constructor.
   */
  protected JavaDumper()
  {
    super( "Java" );
  }

  @SuppressWarnings("unchecked")
  @Override
  public void dump( PrintWriter pw )
  {
    dumpValue( pw, "Version", System.getProperty( "java.version", "" ) );
    dumpValue( pw, "Vendor", System.getProperty( "java.vendor", "" ) );
    dumpValue( pw, "Virtual Maschine Version", System.getProperty( "java.vm.version", "" ) );
    dumpValue( pw, "Virtual Machine Name", System.getProperty( "java.vm.name", "" ) );

    dumpTitle( pw, "System Properties" );
    Enumeration<Object> keys = System.getProperties().keys();
    while( keys.hasMoreElements() )
    {
      Object key = keys.nextElement();
      pw.print( key );
      pw.print( "=" );
      // The value is read again by the key's string form. Properties.getProperty returns null for
      // a non-String value, so such entries print as "null".
      pw.println( System.getProperty( key.toString() ) );
    }
  }

}
