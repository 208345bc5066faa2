package ch.veltavan.ivy.page.engine.project.conversion.v93900;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Enumeration;

import ch.veltavan.ivy.page.engine.project.conversion.v93900.MovePlainJspPagesFromCmsToWebContentProjectConversion.ContentObjectDTO;
import ch.veltavan.ivy.page.engine.project.conversion.v93900.MovePlainJspPagesFromCmsToWebContentProjectConversion.ContentObjectValueDTO;

/**
 * Reads only what the JSP move needs from a co.meta file: the object's name and type guid, and
 * each value's guid. All other fields are read and dropped.
 */
class CoMetaFileParserForJspMovement {

  /**
   * Parses the fields of co:- and val:-entries. Each field starts with
   * &apos;{&apos; (StartToken) and ends with &apos;}&apos; (EndToken).
   * Inside a field &apos;#&apos; (EscapeToken) escapes the EndToken, the
   * EscapeToken itself and n, r, t (newline, carriage return, tab).
   */
  private static class FieldParser implements Enumeration<String> 
  {

   private StringReader reader;
   private String next;
   private int cursorPos;
   private int startPos;
   private int fieldPos;
   private final static char DEF_START_TOKEN = '{';
   private final static char DEF_END_TOKEN = '}';
   private final static char DEF_ESC_TOKEN = '#';
   
   private final int START_TOKEN;
   private final int END_TOKEN;
   private final int ESC_TOKEN;

   /**
    * 
    * @param line
    *          the token sequence
    */
   public FieldParser(String line) {
     this(line, DEF_START_TOKEN, DEF_END_TOKEN, DEF_ESC_TOKEN);
   }

   /**
    * 
    * @param line
    *          the token sequence
    * @param startToken
    *          the starttoken
    * @param endToken
    *          the endtoken
    * @param escToken
    *          the escape token
    */
   public FieldParser(String line, char startToken, char endToken,
       char escToken) {
     reader = new StringReader(line);
     START_TOKEN = startToken;
     END_TOKEN = endToken;
     ESC_TOKEN = escToken;

     // cursorPos is the index of the last character read, so it starts one before the line. After
     // reading '{' at index 3 of "co:{a}", startPos is 3.
     cursorPos = -1;
     startPos = -1;
     fieldPos = -1;
     // The first field is read ahead so hasMoreElements can answer without reading.
     next = findNext();
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.util.Enumeration#hasMoreElements()
    */
   public boolean hasMoreElements() {
     if (next == null) {
       return false;
     }
     return true;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.util.Enumeration#nextElement()
    */
   public String nextElement() {
     String current = next;

     if (next != null) {
       // This must run before findNext, which moves startPos to the following field. For "co:{a}"
       // the returned field "a" gets position 4.
       fieldPos = startPos + 1;
       next = findNext();
     } else {
       // After the last field, further calls keep returning null and reset the position to -1.
       fieldPos = -1;
     }

     return current;
   }

   /**
    * Gets the next field of the current tokenstring
    * 
    * @return next field (unescaped)
    */
   public String nextField() {
     return nextElement();
   }

   /**
    * Gets the index in the line of the first character of the last
    * returned field, or -1 if no field was returned.
    * 
    * @return the index
    */
   public int getPosition() {
     return fieldPos;
   }

   /**
    * find the next field.
    * 
    * @return next field
    */
   private String findNext() {
     // Text outside braces, such as the "co:" prefix, is skipped. An unterminated field or an
     // illegal escape yields null, which ends the enumeration even if later fields exist.
     if (findStartToken()) {
       StringBuffer field = new StringBuffer();
       if (findEndToken(field)) {
         return field.toString();
       }
     }
     return null;
   }

   /**
    * move pointer to next startToken
    * 
    * @return true if startToken found
    */
   private boolean findStartToken() {
     try {
       int ch = reader.read();
       cursorPos++;

       while (ch != -1) {
         if (ch == START_TOKEN) {
           startPos = cursorPos;
           return true;
         }

         ch = reader.read();
         cursorPos++;
       }
       return false;
     } catch (java.io.IOException ioex) {
       return false;
     }
   }

   /**
    * Read the field content until endToken found.
    * 
    * @param buf
    *          field content
    * @return false if error or no endToken found
    */
   private boolean findEndToken(StringBuffer buf) {
     boolean inEscMode = false;
     try {
       int ch = reader.read();
       cursorPos++;

       while (ch != -1) {

         if (inEscMode) {
           if (ch == 'n') {
             buf.append('\n');
           } else if (ch == 'r') {
             buf.append('\r');
           } else if (ch == 't') {
             buf.append('\t');
           } else if (ch == ESC_TOKEN) {
             buf.append((char) ESC_TOKEN);
           } else if (ch == END_TOKEN) {
             buf.append((char) END_TOKEN);
           } else {
             // Only #n, #r, #t, ## and #} are valid escapes. For example, "{a#}b}" gives "a}b"
             // without closing the field early.
             System.out.println("Illegal Escape found");
             return false;
           }
           inEscMode = false;
         } else if (ch == ESC_TOKEN) {
           inEscMode = true;
         } else if (ch == END_TOKEN) {
           return true;
         } else {
           buf.append((char) ch);
         }

         ch = reader.read();
         cursorPos++;
       }
       return false;
     } catch (java.io.IOException ioex) {
       return false;
     }
   }
  }
  
  
  /**
   * Parses an CM coFile.
   */
  static ContentObjectDTO parseContentObject(BufferedReader reader) throws ParseException, IOException
  {
    String line = reader.readLine();
    ContentObjectDTO co = null;

    // Lines without a co: or val: prefix are ignored. Each val: line attaches to the latest co:
    // line, and a later co: line replaces the object together with its earlier values. Returns
    // null if no co: line exists.
    while (line != null) 
    {
      if (line.startsWith("co:")) 
      {
        FieldParser parser = new FieldParser(line);

        try {
          // Field 1 is the name and field 8 the type guid, and only these are required. If one is
          // missing, nextField returns null, toString throws, and the catch reports a
          // ParseException at the last field position. The other calls just skip fields and
          // tolerate running out.
          String name = parser.nextField().toString();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          String typeGuid = parser.nextField().toString();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          
          co = new ContentObjectDTO(name, typeGuid);
        } catch (Exception ex) {
          throw new ParseException(
              "Illegal ContentObject format: " + ex.getMessage(), parser.getPosition());
        }
      } else if (line.startsWith("val:")) {
        // The value is parsed before this check, so a malformed val: line before any co: line
        // fails with ParseException instead.
        ContentObjectValueDTO cov = parseContentObjectValue(line);
        if (co == null) {
          throw new RuntimeException("no co: entry");
        }
        co.add(cov);
      }
      line = reader.readLine();
    }
    return co;
  }

  /**
   * Scans the remaining part of an line to determine the content object value
   * attributes.
   * 
   * @param line
   * @throws ParseException
   */
  private static ContentObjectValueDTO parseContentObjectValue(String line) throws ParseException 
  {
    FieldParser parser = new FieldParser(line);
    try {
      // Only the first field, the value guid, is required. The ten calls after it skip fields and
      // may run out without failing.
      String guid = parser.nextField().toString();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      
      return new ContentObjectValueDTO(guid);
    } catch (Exception ex) {
      throw new ParseException(
          "Illegal ContentObjectValue format: " + ex.getMessage(), parser
              .getPosition());
    }
  }

}
