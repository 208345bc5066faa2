package ch.veltavan.ivy.error.restricted;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * The abstract implementation of the {@link IDumper}.
 * 
 */
public abstract class AbstractDumper implements IDumper
{

  /* The dumper name. */
  private final String dumperName;

  /**
   * The constructor.
   *
   * @param name the dumper name
   */
  protected AbstractDumper( String name )
  {
    this.dumperName = name;
  }

  @Override
  public String getName()
  {
    return this.dumperName;
  }

  /**
   * Dump a password value.
   *
   * @param pw the print writer
   * @param name the name of the value
   * @param value the password value
   */
  protected void dumpPasswordValue( PrintWriter pw, String name, String value )
  {
    if( value != null )
    {
      // Replaces the whole value with a single "*", so the length is hidden as well: "secret"
      // becomes "*", and "" also becomes "*". A null value stays null and prints as "null".
      value = StringUtils.overlay( value, "*", 0, value.length() );
    }
    dumpValue( pw, name, value );
  }
  
  /**
   * Dump a value. The toString method will be called to generate the value text.
   *
   * @param pw the print writer
   * @param name the name of the value
   * @param value the value
   */
  protected void dumpValue( PrintWriter pw, String name, Object value )
  {
    pw.print( name );
    pw.print( ": " );
    // Arrays need Arrays.toString to print their elements instead of a type and hash. Each
    // primitive array type needs its own overload.
    if( value != null && value.getClass().isArray() )
    {
      if (value instanceof Object[]) {
        pw.println( Arrays.toString( (Object[])value ) );
      }
      else if (value instanceof byte[]) {
        pw.println( Arrays.toString( (byte[])value ) );
      }
      else if (value instanceof short[]) {
        pw.println( Arrays.toString( (short[])value ) );
      }
      else if (value instanceof int[]) {
        pw.println( Arrays.toString( (int[])value ) );
      }
      else if (value instanceof long[]) {
        pw.println( Arrays.toString( (long[])value ) );
      }
      else if (value instanceof float[]) {
        pw.println( Arrays.toString( (float[])value ) );
      }
      else if (value instanceof double[]) {
        pw.println( Arrays.toString( (double[])value ) );
      }
      else if (value instanceof char[]) {
        pw.println( Arrays.toString( (char[])value ) );
      }
      else if (value instanceof boolean[]) {
        pw.println( Arrays.toString( (boolean[])value ) );
      }
      
    }
    else {
      // Prints "null" for a null value.
      pw.println( Objects.toString(value) );
    }

  }

  /**
   * Dump a title.
   *
   * @param pw the print writer
   * @param title the title
   */
  protected void dumpTitle( PrintWriter pw, String title )
  {
    // Starts on a fresh line and writes "--- title ---".
    pw.println();
    pw.print( ErrorReport.DELIMITER_LINE_PREFIX );
    pw.print( ' ' );
    pw.print( title );
    pw.print( ' ' );
    pw.println( ErrorReport.DELIMITER_LINE_PREFIX );
  }

  /**
   * Dump a value.
   *
   * @param pw the print writer
   * @param title the title of the value
   * @param explain the explanation
   * @param values the values
   */
  protected void dumpValue( PrintWriter pw, String title, String explain, Object... values )
  {
    // A three-argument call resolves to the single-value overload, so this one is used only when
    // an explanation argument (possibly null) is passed. Output looks like "Memory Pools: Eden /
    // Survivor (text)", and the parentheses are left out when explain is null.
    boolean first = true;

    pw.print( title );
    pw.print( ": " );

    for( Object value : values )
    {
      if( !first )
      {
        pw.print( " / " );
      }
      first = false;

      pw.print( value );
    }

    if( explain != null )
    {
      pw.print( ' ' );
      pw.print( '(' );
      pw.print( explain );
      pw.print( ')' );
    }
    pw.println();
  }

}
