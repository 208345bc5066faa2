package ch.veltavan.cli;

import java.io.Console;
import java.util.ArrayList;
import java.util.List;

/**
 * Text for the console whose parts have a {@link Style}. Immutable: {@link #append(String, Style)}
 * returns a new text. {@link #toString()} gives the text with ANSI escape codes if the console is a
 * terminal (and the environment variable NO_COLOR is not set), otherwise the raw text.
 */
public final class StyledText
{
  private static final String ESC = "\u001B[";

  private final List<Part> parts;

  private record Part(String text, Style style)
  {
  }

  public StyledText(String text)
  {
    this(text, Style.DEFAULT);
  }

  public StyledText(String text, Style style)
  {
    this(List.of(new Part(String.valueOf(text), style == null ? Style.DEFAULT : style)));
  }

  private StyledText(List<Part> parts)
  {
    this.parts = parts;
  }

  /**
   * @return a new text with this text followed by the given text without styling
   */
  public StyledText append(String text)
  {
    return append(text, Style.DEFAULT);
  }

  /**
   * @return a new text with this text followed by the given text in the given style
   */
  public StyledText append(String text, Style style)
  {
    List<Part> newParts = new ArrayList<>(parts);
    newParts.add(new Part(String.valueOf(text), style == null ? Style.DEFAULT : style));
    return new StyledText(List.copyOf(newParts));
  }

  /**
   * @return the text without any styling
   */
  public String toRawText()
  {
    StringBuilder builder = new StringBuilder();
    for (Part part : parts)
    {
      builder.append(part.text());
    }
    return builder.toString();
  }

  /**
   * @return the text with ANSI escape codes if the console supports them, otherwise the raw text
   */
  @Override
  public String toString()
  {
    if (!isAnsiSupported())
    {
      return toRawText();
    }
    StringBuilder builder = new StringBuilder();
    for (Part part : parts)
    {
      String codes = part.style().ansiCodes();
      if (codes.isEmpty() || part.text().isEmpty())
      {
        builder.append(part.text());
      }
      else
      {
        builder.append(ESC).append(codes).append('m').append(part.text()).append(ESC).append("0m");
      }
    }
    return builder.toString();
  }

  private static boolean isAnsiSupported()
  {
    if (System.getenv("NO_COLOR") != null)
    {
      return false;
    }
    Console console = System.console();
    return console != null && console.isTerminal();
  }
}
