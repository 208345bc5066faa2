package ch.veltavan.anything;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A generic tree of values, used for configurations that are stored as text. An Anything is either
 * nothing (null), a simple value (string, long, double, boolean or date) or a vector: an ordered list
 * of entries, each with an optional slot name.
 *
 * <p>
 * Text form (as written by {@link #toString()} and {@link #toStringPretty()} and read by
 * {@link #read(String)}):
 * </p>
 * <ul>
 * <li>a vector: <code>{ /name value /other { ... } value }</code>; an entry with a leading
 * <code>/name</code> is a named slot, one without is an unnamed element;</li>
 * <li>a string: <code>"text"</code>, with <code>\"</code>, <code>\\</code>, <code>\n</code>,
 * <code>\r</code>, <code>\t</code> and <code>&#92;u</code> + four hex digits escapes (an unquoted word is read as
 * string as well);</li>
 * <li>a long: <code>42</code>, a double: <code>4.2</code>, a boolean: <code>true</code> or
 * <code>false</code>;</li>
 * <li>a date: <code>@</code> followed by the ISO-8601 instant, e.g.
 * <code>@2024-01-31T12:00:00Z</code>;</li>
 * <li>nothing: <code>*</code>.</li>
 * </ul>
 * A slot name that contains other characters than letters, digits and <code>_ . - :</code> is
 * written in quotes. <code>#</code> starts a comment up to the end of the line.
 */
public class Anything implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * The kind of value an Anything holds.
   */
  public enum ValueType {
    NULL,
    STRING,
    LONG,
    DOUBLE,
    BOOLEAN,
    DATE,
    VECTOR
  }

  private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z0-9_.:\\-]+");
  private static final Pattern LONG_NUMBER = Pattern.compile("[+-]?\\d+");
  private static final Pattern DOUBLE_NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

  private ValueType type = ValueType.NULL;

  /** the value of a simple Anything */
  private Object value;

  /** the entries of a vector */
  private List<Slot> slots;

  /**
   * An entry of a vector; name is null for an unnamed element.
   */
  private static final class Slot implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private Anything value;

    private Slot(String name, Anything value) {
      this.name = name;
      this.value = value;
    }
  }

  /**
   * Creates an Anything that holds nothing.
   */
  public Anything() {
  }

  /**
   * Creates a string Anything; a null value gives an Anything that holds nothing.
   */
  public Anything(String value) {
    setSimple(value == null ? ValueType.NULL : ValueType.STRING, value);
  }

  private static Anything of(ValueType type, Object value) {
    Anything anything = new Anything();
    anything.setSimple(type, value);
    return anything;
  }

  private void setSimple(ValueType newType, Object newValue) {
    type = newType;
    value = newValue;
    slots = null;
  }

  public ValueType getType() {
    return type;
  }

  /**
   * @return true if this Anything holds nothing
   */
  public boolean isNull() {
    return type == ValueType.NULL;
  }

  /**
   * @return the number of entries of a vector, 1 for a simple value and 0 for nothing
   */
  public int size() {
    if (type == ValueType.VECTOR) {
      return slots.size();
    }
    return isNull() ? 0 : 1;
  }

  /**
   * Turns this Anything into an empty vector unless it is a vector already; a simple value is
   * dropped.
   */
  private void toVector() {
    if (type != ValueType.VECTOR) {
      type = ValueType.VECTOR;
      value = null;
      slots = new ArrayList<>();
    }
  }

  private Slot findSlot(String key) {
    if (type != ValueType.VECTOR || key == null) {
      return null;
    }
    for (Slot slot : slots) {
      if (key.equals(slot.name)) {
        return slot;
      }
    }
    return null;
  }

  /**
   * Returns the slot with the given name. A missing slot is created (holding nothing), so the
   * result can be filled in place; an Anything that is no vector becomes one.
   */
  public Anything get(String key) {
    Slot slot = findSlot(key);
    if (slot == null) {
      toVector();
      slot = new Slot(key, new Anything());
      slots.add(slot);
    }
    return slot.value;
  }

  /**
   * Returns the entry at the index. A simple value is its own entry at index 0.
   *
   * @throws IndexOutOfBoundsException if there is no such entry
   */
  public Anything get(int index) {
    if (type == ValueType.VECTOR) {
      return slots.get(index).value;
    }
    if (index == 0 && !isNull()) {
      return this;
    }
    throw new IndexOutOfBoundsException("Index " + index + " out of bounds for size " + size());
  }

  /**
   * Returns the slot with the given name or, if there is none, a new Anything that holds nothing.
   * This Anything is not changed.
   */
  public Anything safeGet(String key) {
    Slot slot = findSlot(key);
    if (slot == null) {
      return new Anything();
    }
    return slot.value;
  }

  /**
   * @return true if this is a vector with a slot of the given name
   */
  public boolean isDefined(String key) {
    return findSlot(key) != null;
  }

  /**
   * Removes the slot with the given name, if there is one.
   */
  public void remove(String key) {
    Slot slot = findSlot(key);
    if (slot != null) {
      slots.remove(slot);
    }
  }

  /**
   * Follows a path of slot names separated by '/', e.g. <code>application-desc/arguments</code>;
   * a leading '/' is allowed.
   *
   * @return the slot at the end of the path or null if a slot on the way is missing
   */
  public Anything lookup(String path) {
    Anything current = this;
    for (String name : path.split("/")) {
      if (name.isEmpty()) {
        continue;
      }
      Slot slot = current.findSlot(name);
      if (slot == null) {
        return null;
      }
      current = slot.value;
    }
    return current;
  }

  /**
   * @return the names of the named slots in their order; a copy, so slots may be removed while
   *         iterating
   */
  public List<String> keys() {
    List<String> keys = new ArrayList<>();
    if (type == ValueType.VECTOR) {
      for (Slot slot : slots) {
        if (slot.name != null) {
          keys.add(slot.name);
        }
      }
    }
    return keys;
  }

  /**
   * @return the entries of a vector in their order, a simple value itself, nothing an empty list
   */
  public List<Anything> elements() {
    List<Anything> elements = new ArrayList<>();
    if (type == ValueType.VECTOR) {
      for (Slot slot : slots) {
        elements.add(slot.value);
      }
    }
    else if (!isNull()) {
      elements.add(this);
    }
    return elements;
  }

  /**
   * Sets the slot with the given name to the given Anything (not a copy); a slot of that name is
   * replaced in place, otherwise it is added at the end. An Anything that is no vector becomes one.
   */
  public void put(String key, Anything anything) {
    Anything newValue = anything == null ? new Anything() : anything;
    Slot slot = findSlot(key);
    if (slot != null) {
      slot.value = newValue;
      return;
    }
    toVector();
    slots.add(new Slot(key, newValue));
  }

  public void put(String key, String string) {
    put(key, new Anything(string));
  }

  public void put(String key, boolean bool) {
    put(key, of(ValueType.BOOLEAN, bool));
  }

  public void put(String key, long number) {
    put(key, of(ValueType.LONG, number));
  }

  public void put(String key, double number) {
    put(key, of(ValueType.DOUBLE, number));
  }

  /**
   * Stores the decimal as string, so it keeps all its digits.
   */
  public void put(String key, BigDecimal decimal) {
    put(key, decimal == null ? null : decimal.toString());
  }

  public void put(String key, Date date) {
    put(key, date == null ? new Anything() : of(ValueType.DATE, new Date(date.getTime())));
  }

  /**
   * Adds the given Anything (not a copy) as unnamed element at the end. An Anything that is no
   * vector becomes one.
   */
  public void append(Anything anything) {
    toVector();
    slots.add(new Slot(null, anything == null ? new Anything() : anything));
  }

  public void append(String string) {
    append(new Anything(string));
  }

  /**
   * @return the simple value as text (a date in ISO-8601 form); the default for nothing and for a
   *         vector
   */
  public String asString(String defaultValue) {
    return switch (type) {
      case NULL, VECTOR -> defaultValue;
      case DATE -> ((Date) value).toInstant().toString();
      default -> String.valueOf(value);
    };
  }

  /**
   * @return a boolean, a string "true" or "false" (in any case) or a number (not 0 is true); the
   *         default for anything else
   */
  public boolean asBoolean(boolean defaultValue) {
    return switch (type) {
      case BOOLEAN -> (Boolean) value;
      case LONG -> (Long) value != 0;
      case DOUBLE -> (Double) value != 0;
      case STRING -> {
        String text = ((String) value).trim();
        if ("true".equalsIgnoreCase(text)) {
          yield true;
        }
        if ("false".equalsIgnoreCase(text)) {
          yield false;
        }
        yield defaultValue;
      }
      default -> defaultValue;
    };
  }

  /**
   * @return a number (a double is truncated), a numeric string or a boolean as 1 or 0; the default
   *         for anything else
   */
  public int asInt(int defaultValue) {
    BigDecimal decimal = toBigDecimal();
    return decimal == null ? defaultValue : decimal.intValue();
  }

  /**
   * @return a number, a numeric string or a boolean as 1 or 0; the default for anything else
   */
  public double asDouble(double defaultValue) {
    return switch (type) {
      case DOUBLE -> (Double) value;
      default -> {
        BigDecimal decimal = toBigDecimal();
        yield decimal == null ? defaultValue : decimal.doubleValue();
      }
    };
  }

  /**
   * @return a number, a numeric string or a boolean as 1 or 0; the default for anything else
   */
  public BigDecimal asBigDecimal(long defaultValue) {
    BigDecimal decimal = toBigDecimal();
    return decimal == null ? BigDecimal.valueOf(defaultValue) : decimal;
  }

  private BigDecimal toBigDecimal() {
    try {
      return switch (type) {
        case LONG -> BigDecimal.valueOf((Long) value);
        case DOUBLE -> BigDecimal.valueOf((Double) value);
        case BOOLEAN -> (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        case STRING -> new BigDecimal(((String) value).trim());
        default -> null;
      };
    }
    catch (NumberFormatException ex) {
      // not a number (also NaN and infinite doubles)
      return null;
    }
  }

  /**
   * @return a date, a date string in ISO-8601 instant form or a long as milliseconds; the default
   *         for anything else
   */
  public Date asDate(Date defaultValue) {
    switch (type) {
      case DATE:
        return new Date(((Date) value).getTime());
      case LONG:
        return new Date((Long) value);
      case STRING:
        try {
          return Date.from(Instant.parse(((String) value).trim()));
        }
        catch (DateTimeParseException ex) {
          return defaultValue;
        }
      default:
        return defaultValue;
    }
  }

  /**
   * @return a deep copy; null for null
   */
  public static Anything copy(Anything anything) {
    if (anything == null) {
      return null;
    }
    Anything copy = new Anything();
    copy.copyFrom(anything);
    return copy;
  }

  private void copyFrom(Anything other) {
    if (other.type == ValueType.VECTOR) {
      toVector();
      slots.clear();
      for (Slot slot : other.slots) {
        slots.add(new Slot(slot.name, copy(slot.value)));
      }
    }
    else {
      setSimple(other.type, other.type == ValueType.DATE ? new Date(((Date) other.value).getTime()) : other.value);
    }
  }

  /**
   * Parses the text form; an empty or blank text gives an Anything that holds nothing.
   *
   * @throws IllegalArgumentException if the text is no valid Anything
   */
  public static Anything read(String text) {
    Anything anything = new Anything();
    anything.load(text);
    return anything;
  }

  /**
   * Reads the text form from a file in UTF-8.
   */
  public static Anything read(File file) throws IOException {
    return read(Files.readString(file.toPath(), StandardCharsets.UTF_8));
  }

  /**
   * Reads the text form from a stream in UTF-8; the stream is not closed.
   *
   * @throws UncheckedIOException if the stream cannot be read
   */
  public static Anything read(InputStream in) {
    try {
      return read(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Replaces the content of this Anything by the one parsed from the text; a null, empty or blank
   * text gives nothing.
   *
   * @throws IllegalArgumentException if the text is no valid Anything
   */
  public void load(String text) {
    Anything parsed = text == null ? new Anything() : new Parser(text).parseDocument();
    type = parsed.type;
    value = parsed.value;
    slots = parsed.slots;
  }

  /**
   * Writes {@link #toStringPretty()} in UTF-8 to the file.
   */
  public void write(File file) throws IOException {
    Files.writeString(file.toPath(), toStringPretty(), StandardCharsets.UTF_8);
  }

  /**
   * A vector in its compact text form on one line, e.g. <code>{/cache false /scope 0}</code>; a
   * simple value as plain text (as {@link #asString(String)}); nothing as empty text.
   */
  @Override
  public String toString() {
    if (type == ValueType.VECTOR) {
      StringBuilder builder = new StringBuilder();
      write(builder, -1);
      return builder.toString();
    }
    return asString("");
  }

  /**
   * Like {@link #toString()}, but a vector is written with one entry per line, indented by two
   * spaces per level.
   */
  public String toStringPretty() {
    if (type == ValueType.VECTOR) {
      StringBuilder builder = new StringBuilder();
      write(builder, 0);
      return builder.toString();
    }
    return asString("");
  }

  /**
   * @param indent level of indentation, -1 for the compact form
   */
  private void write(StringBuilder builder, int indent) {
    switch (type) {
      case NULL -> builder.append('*');
      case STRING -> quote((String) value, builder);
      case DATE -> builder.append('@').append(((Date) value).toInstant());
      case VECTOR -> writeVector(builder, indent);
      default -> builder.append(value);
    }
  }

  private void writeVector(StringBuilder builder, int indent) {
    builder.append('{');
    boolean first = true;
    for (Slot slot : slots) {
      if (indent >= 0) {
        builder.append('\n').append("  ".repeat(indent + 1));
      }
      else if (!first) {
        builder.append(' ');
      }
      first = false;
      if (slot.name != null) {
        builder.append('/');
        if (PLAIN_NAME.matcher(slot.name).matches()) {
          builder.append(slot.name);
        }
        else {
          quote(slot.name, builder);
        }
        builder.append(' ');
      }
      slot.value.write(builder, indent < 0 ? -1 : indent + 1);
    }
    if (indent >= 0 && !slots.isEmpty()) {
      builder.append('\n').append("  ".repeat(indent));
    }
    builder.append('}');
  }

  private static void quote(String text, StringBuilder builder) {
    builder.append('"');
    for (int pos = 0; pos < text.length(); pos++) {
      char ch = text.charAt(pos);
      switch (ch) {
        case '"' -> builder.append("\\\"");
        case '\\' -> builder.append("\\\\");
        case '\n' -> builder.append("\\n");
        case '\r' -> builder.append("\\r");
        case '\t' -> builder.append("\\t");
        default -> {
          if (ch < ' ') {
            builder.append(String.format("\\u%04x", (int) ch));
          }
          else {
            builder.append(ch);
          }
        }
      }
    }
    builder.append('"');
  }

  /**
   * Reads the text form described at {@link Anything}.
   */
  private static final class Parser {
    private final String text;
    private int pos;

    private Parser(String text) {
      this.text = text;
    }

    private Anything parseDocument() {
      skipWhitespace();
      if (atEnd()) {
        return new Anything();
      }
      Anything anything = parseValue();
      skipWhitespace();
      if (!atEnd()) {
        throw error("Unexpected '" + text.charAt(pos) + "'");
      }
      return anything;
    }

    private Anything parseValue() {
      char ch = text.charAt(pos);
      switch (ch) {
        case '{':
          return parseVector();
        case '"':
          return new Anything(parseQuoted());
        case '*':
          pos++;
          return new Anything();
        case '@':
          pos++;
          return parseDate(parseWord());
        case '}':
        case '/':
          throw error("Unexpected '" + ch + "'");
        default:
          return parseWordValue(parseWord());
      }
    }

    private Anything parseVector() {
      pos++; // '{'
      Anything vector = new Anything();
      vector.toVector();
      while (true) {
        skipWhitespace();
        if (atEnd()) {
          throw error("Missing '}'");
        }
        char ch = text.charAt(pos);
        if (ch == '}') {
          pos++;
          return vector;
        }
        String name = null;
        if (ch == '/') {
          pos++;
          name = atEnd() || text.charAt(pos) != '"' ? parseWord() : parseQuoted();
          if (name.isEmpty()) {
            throw error("Missing slot name");
          }
          skipWhitespace();
          if (atEnd()) {
            throw error("Missing value of slot '" + name + "'");
          }
        }
        vector.slots.add(new Slot(name, parseValue()));
      }
    }

    private String parseWord() {
      int start = pos;
      while (!atEnd() && !isDelimiter(text.charAt(pos))) {
        pos++;
      }
      return text.substring(start, pos);
    }

    private static boolean isDelimiter(char ch) {
      return Character.isWhitespace(ch) || ch == '{' || ch == '}' || ch == '"' || ch == '/' || ch == '#';
    }

    private Anything parseWordValue(String word) {
      if ("true".equals(word) || "false".equals(word)) {
        return of(ValueType.BOOLEAN, Boolean.valueOf(word));
      }
      if (LONG_NUMBER.matcher(word).matches()) {
        try {
          return of(ValueType.LONG, Long.valueOf(word));
        }
        catch (NumberFormatException ex) {
          return of(ValueType.DOUBLE, Double.valueOf(word));
        }
      }
      if (DOUBLE_NUMBER.matcher(word).matches() || "NaN".equals(word) || "Infinity".equals(word) || "-Infinity".equals(word)) {
        return of(ValueType.DOUBLE, Double.valueOf(word));
      }
      return new Anything(word);
    }

    private Anything parseDate(String word) {
      try {
        return of(ValueType.DATE, Date.from(Instant.parse(word)));
      }
      catch (DateTimeParseException ex) {
        throw error("Invalid date '" + word + "'");
      }
    }

    private String parseQuoted() {
      pos++; // '"'
      StringBuilder builder = new StringBuilder();
      while (true) {
        if (atEnd()) {
          throw error("Missing closing '\"'");
        }
        char ch = text.charAt(pos++);
        if (ch == '"') {
          return builder.toString();
        }
        if (ch != '\\') {
          builder.append(ch);
          continue;
        }
        if (atEnd()) {
          throw error("Incomplete escape");
        }
        char escaped = text.charAt(pos++);
        switch (escaped) {
          case 'n' -> builder.append('\n');
          case 'r' -> builder.append('\r');
          case 't' -> builder.append('\t');
          case 'u' -> {
            if (pos + 4 > text.length()) {
              throw error("Incomplete escape");
            }
            try {
              builder.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
            }
            catch (NumberFormatException ex) {
              throw error("Invalid escape");
            }
            pos += 4;
          }
          default -> builder.append(escaped);
        }
      }
    }

    private void skipWhitespace() {
      while (!atEnd()) {
        char ch = text.charAt(pos);
        if (ch == '#') {
          while (!atEnd() && text.charAt(pos) != '\n') {
            pos++;
          }
        }
        else if (Character.isWhitespace(ch)) {
          pos++;
        }
        else {
          return;
        }
      }
    }

    private boolean atEnd() {
      return pos >= text.length();
    }

    private IllegalArgumentException error(String message) {
      return new IllegalArgumentException(message + " at position " + pos + " of Anything text");
    }
  }
}
