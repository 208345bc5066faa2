/*
 * Parses a date, a time, or a date followed by whitespace and a time, using a hand-written state
 * machine. Dates take either year-month-day form with dashes or day.month.year form with dots, and
 * times take hour:minute[:second[.fraction]]. Construct the scanner with the text, call scan, then
 * read the parts through the getters. Parts that never appeared stay 0, and hasDate and hasTime
 * report which halves were seen. No range checks are made, so a month of 13 passes, and malformed
 * input raises one of the two nested exceptions.
 */
package ch.veltavan.ivy.bpm.exec.restricted.parameter.map;

import ch.veltavan.util.IvyException;

public class IsoDateScanner {
  /**
   * Parser states; MONTH and MONTH_ISO share the value 2, so every switch treats them as one
   * state.
   */
  private static final int START = 0;

  private static final int YEAR = 1;

  private static final int MONTH = 2;

  private static final int MONTH_ISO = 2;

  private static final int DAY_ISO = 3;

  private static final int HOUR = 4;

  private static final int MIN = 5;

  private static final int SEC = 6;

  private static final int MILLIS = 7;

  private final String source;

  /**
   * Digits read since the last separator, accumulated in base ten; after the seconds dot it is
   * seeded with 1 so that leading zeros of the fraction are kept.
   */
  private int number = 0;

  private int year = 0;

  private int month = 0;

  private int day = 0;

  private int hour = 0;

  private int min = 0;

  private int sec = 0;

  private int millis = 0;

  private boolean hasDate = false;

  private boolean hasTime = false;

  /**
   *
   * @param _source the date string to parse
   *
   * @exception NullPointerException if one of the parameters is {@code null}.
   */
  public IsoDateScanner(final String _source) {
    // Because of the trim, exception positions are indexes into the trimmed text, and trailing
    // whitespace never reaches the end-of-input branch.
    this.source = _source.trim();
  }

  /**
   * Scans the source string.
   *
   * @exception UnexpectedCharException if an unexpected character occurs while scanning the source string
   * @exception UnexpectedEndException if the source string unexpectedly ends
   */
  public void scan() throws UnexpectedCharException, UnexpectedEndException {
    int state = IsoDateScanner.START;
    boolean expectDigit = true;
    // Runs one step past the last character, using Integer.MIN_VALUE as an end marker so that the
    // pending number gets stored.
    for (int pos = 0; pos <= this.source.length(); ++pos) {
      int currChar = pos == this.source.length() ? Integer.MIN_VALUE : this.source.charAt(pos);
      // A whitespace character right after another one is skipped, so a run of whitespace counts
      // as a single separator.
      if (pos > 0
          && (currChar == ' ' || currChar == '\t' || currChar == '\n' || currChar == '\r')) {
        char prev = this.source.charAt(pos - 1);
        if (prev == ' ' || prev == '\t' || prev == '\n' || prev == '\r') {
          continue;
        }
      }
      if ('0' <= currChar && currChar <= '9') {
        this.number = this.number * 10 + (currChar - '0');
        expectDigit = false;
      } else {
        // Each separator and the end of input need at least one digit before them; an empty source
        // fails here with UnexpectedEndException on the first step.
        if (expectDigit) {
          if (currChar == Integer.MIN_VALUE) {
            throw new UnexpectedEndException();
          }
          throw new UnexpectedCharException((char) currChar, pos);
        }
        expectDigit = true;
        switch (currChar) {
          // At end of input the pending number goes into the field of the current state; ending in
          // any other state throws, for example a date followed only by an hour.
          case -0x80000000:
            switch (state) {
              case YEAR:
                this.year = this.number;
                break;
              case DAY_ISO:
                this.day = this.number;
                break;
              case MIN:
                this.min = this.number;
                break;
              case SEC:
                this.sec = this.number;
                break;
              case MILLIS:
                // The fraction carries a leading 1: ".05" gives 105, which is scaled to 1050 and
                // minus 1000 becomes 50 ms; ".123456" gives 1123456, which is cut to 1123 and
                // becomes 123 ms, so extra digits are truncated, not rounded.
                if (this.number > 0) {
                  this.millis = this.number;
                  while (this.millis >= 10000) {
                    this.millis /= 10;
                  }
                  while (this.millis < 1000) {
                    this.millis *= 10;
                  }
                  this.millis -= 1000;
                }
                break;
              default:
                throw new UnexpectedEndException();
            }
            break;
          case ' ':
          case '\t':
          case '\n':
          case '\r':
            // Whitespace closes the date and moves on to the time part; a dotted date ends in YEAR
            // and a dashed one ends in DAY_ISO.
            switch (state) {
              case YEAR:
                this.year = this.number;
                this.number = 0;
                state = HOUR;
                break;
              case DAY_ISO:
                this.day = this.number;
                this.number = 0;
                state = HOUR;
                break;
              case HOUR:
                break;
              default:
                // Reported as ' ' whichever whitespace character actually occurred.
                throw new UnexpectedCharException(' ', pos);
            }
            break;
          case ':':
            switch (state) {
              // A colon in START means the text holds only a time, so hasDate stays false.
              case START:
              case HOUR:
                this.hasTime = true;
                this.hour = this.number;
                this.number = 0;
                state = MIN;
                break;
              case MIN:
                this.min = this.number;
                this.number = 0;
                state = SEC;
                break;
              default:
                throw new UnexpectedCharException(':', pos);
            }
            break;
          case '-':
            switch (state) {
              case START:
                this.hasDate = true;
                this.year = this.number;
                this.number = 0;
                state = MONTH_ISO;
                break;
              case MONTH_ISO:
                this.month = this.number;
                this.number = 0;
                state = DAY_ISO;
                break;
              default:
                throw new UnexpectedCharException('-', pos);
            }
            break;
          case '.':
            switch (state) {
              case START:
                this.hasDate = true;
                this.day = this.number;
                this.number = 0;
                state = MONTH;
                break;
              case MONTH:
                this.month = this.number;
                this.number = 0;
                state = YEAR;
                break;
              case SEC:
                this.sec = this.number;
                this.number = 1;
                state = MILLIS;
                break;
              default:
                throw new UnexpectedCharException('.', pos);
            }
            break;
          default:
            throw new UnexpectedCharException((char) currChar, pos);
        }
      }
    }
  }

  public int getYear() {
    return this.year;
  }

  public int getMonth() {
    return this.month;
  }

  public int getDay() {
    return this.day;
  }

  public int getHours() {
    return this.hour;
  }

  public int getMinutes() {
    return this.min;
  }

  public int getSeconds() {
    return this.sec;
  }

  public int getMilliSeconds() {
    return this.millis;
  }

  public boolean hasDate() {
    return this.hasDate;
  }

  public boolean hasTime() {
    return this.hasTime;
  }

  public static class UnexpectedEndException extends IvyException {
    private static final long serialVersionUID = -903781100192859477L;
  }

  public static class UnexpectedCharException extends IvyException {

    private static final long serialVersionUID = -5711638601753988207L;

    private final char ch;

    private final int pos;

    /**
     * pos is the index within the trimmed source.
     */
    UnexpectedCharException(final char _char, final int _pos) {
      super();
      this.ch = _char;
      this.pos = _pos;
    }

    public char getChar() {
      return this.ch;
    }

    public int getPos() {
      return this.pos;
    }
  }
}
