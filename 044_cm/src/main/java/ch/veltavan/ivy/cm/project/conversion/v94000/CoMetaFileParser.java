/*
 * Reads the meta text of one content object into a DTO holding its name, its type guid and one
 * value entry per locale. Lines starting with "co:" define the object, lines starting with "val:"
 * add values to it, and all other lines are skipped. FieldParser splits each such line into
 * brace-delimited fields in order. The parse methods pick fields by position and wrap any failure
 * in a ParseException that carries the position of the last field read.
 */
package ch.veltavan.ivy.cm.project.conversion.v94000;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Enumeration;

import ch.veltavan.ivy.cm.project.conversion.v94000.ModernCmsStructureProjectConversion.ContentObjectDTO;
import ch.veltavan.ivy.cm.project.conversion.v94000.ModernCmsStructureProjectConversion.ContentObjectValueDTO;

class CoMetaFileParser {

  /**
   * Enumerates the fields of one line. A field is the text between a start and an end token, and
   * text outside them is ignored. The escapes are #n, #r, #t, ## and #}, so "co:{Title}{a#}b}"
   * yields "Title" and then "a}b". The next field is always read one step ahead, so
   * hasMoreElements only has to check that it exists.
   */
  private static class FieldParser implements Enumeration<String> {
      
    private StringReader reader;
    private String next;
    private int cursorPos;
    private int startPos;
    private int fieldPos;
    
    private static final char DEF_START_TOKEN = '{';
    private static final char DEF_END_TOKEN = '}';
    private static final char DEF_ESC_TOKEN = '#';

    private final int START_TOKEN;
    private final int END_TOKEN;
    private final int ESC_TOKEN;

    public FieldParser(String line) {
      this(line, DEF_START_TOKEN, DEF_END_TOKEN, DEF_ESC_TOKEN);
    }

    public FieldParser(String line, char start, char end, char esc) {
      reader = new StringReader(line);
      this.START_TOKEN = start;
      this.END_TOKEN = end;
      this.ESC_TOKEN = esc;

      // cursorPos counts the characters read, so starting at -1 gives the first character index 0.
      cursorPos = -1;
      startPos = -1;
      fieldPos = -1;

      next = findNext();
    }

    
    @Override
    public boolean hasMoreElements() {
      if (next != null) {
        return true;
      }
      
      return false;
    }


    @Override
    public String nextElement() {
      String current = next;
      
      // wurde ein neues Token gefunden --> so das neue als Naechstes festlegen
      if (next != null) {
        // startPos still points at the brace of the field being returned, because findNext below
        // moves it on. The position is therefore the field's first character, for example 4 for
        // "Title" in "co:{Title}".
        fieldPos = startPos + 1; // so die Startposition des neuen Tokens setzen
        next = findNext();
      }    
      // wurde kein neues Token gefunden, dann gibt es eben keine naechstes Element mehr,
      // --> so die FieldPosition ungueltig speichern
      else {
        fieldPos = -1; // bisher merken wir keine Stellung
      }

      return current;
    }

    public String nextField() {
      return nextElement();
    }

    public int getPosition() {
      return fieldPos;
    }

    /**
     * Returns null when no start token remains, when the field is unterminated or when it holds an
     * illegal escape; any of these ends the enumeration.
     */
    private String findNext() {
      if (findStartToken()) { // erstes Token suchen
        StringBuffer field = new StringBuffer();
        if (findEndToken(field)) { // baut auch das Feld auf      
          return field.toString();
        }
      }

      return null;
    }

    /**
     * Wechselt zum nächsten Token
     *
     * @return True, wenn der Toke gefunden wurde, False, wenn kein Token gefunden wurde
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
      }
      catch (java.io.IOException e) { }

      return false;
    }

    /**
     * Appends decoded characters to buf up to the first unescaped end token. It returns false if
     * the line ends first or if the escape token is followed by an unknown character.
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
            }
            else if (ch == 'r') {
              buf.append('\r');
            }
            else if (ch == 't') {
              buf.append('\t');
            }
            else if (ch == ESC_TOKEN) {
              buf.append((char)ESC_TOKEN);
            }
            else if (ch == END_TOKEN) {
              buf.append((char)END_TOKEN);
            }
            else {
              System.out.println("Illegal Escape found");
              return false;
            }
            inEscMode = false;
          }
          else {
            if (ch == ESC_TOKEN) {
              inEscMode = true;
            }
            else if (ch == END_TOKEN) {
              return true;
            }
            else {
              buf.append((char)ch);
            }
          }

          ch = reader.read();
          cursorPos++;
        }
      }
      catch (IOException e) { }

      return false;
    }
  }

  /**
   * Returns the object of the last "co:" line, which replaces any earlier one together with its
   * values, or null if there is none. A "val:" line before any "co:" line throws. Only the first
   * field (the name) and the eighth (the type guid) are dereferenced, so a line with fewer than
   * eight fields fails inside the try and becomes a ParseException.
   */
  static ContentObjectDTO parseContentObject(BufferedReader reader) throws ParseException, IOException {
    var co = (ContentObjectDTO)null;

    String line = reader.readLine();
    while (line != null) {
      if (line.startsWith("co:")) {
        var parser = new FieldParser(line);
        try {
          var name = parser.nextField().toString();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          var typeGuid = parser.nextField().toString();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          co = new ContentObjectDTO(name, typeGuid);
        }
        catch (Exception ex) {
          throw new ParseException("Illegal ContentObject format: "+ex.getMessage(), parser.getPosition());
        }
      }
      else if (line.startsWith("val:")) {
        var cov = parseContentObjectValue(line);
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
   * The guid is the first field and the locale the fourth; the other calls only advance the
   * parser, and missing trailing fields just return null.
   */
  private static ContentObjectValueDTO parseContentObjectValue(String line) throws ParseException {
    var parser = new FieldParser(line);
    try {
      var guid = parser.nextField().toString();
      parser.nextField();
      parser.nextField();
      var locale = parser.nextField().toString();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      parser.nextField();
      return new ContentObjectValueDTO(guid, locale);
    }
    catch (Exception ex) {
      throw new ParseException("Illegal ContentObjectValue format: "+ex.getMessage(), parser.getPosition());
    }
  }
}
