/*
 * Defines what a project validator reports: a list of messages, each with a severity, text, file
 * and a location given as a path, a character range or line and column positions. Static helpers
 * on Message start a MessageBuilder preset with a severity and a path or range, and text(...) ends
 * it by returning the Message. ResultBuilder collects messages for a file; snapshot and prependId
 * let a caller tag the messages that one sub-step added.
 */
package ch.veltavan.ivy.project.validation;

import ch.veltavan.ivy.project.validation.impl.MessageBuilderImpl;
import ch.veltavan.ivy.project.validation.impl.PathImpl;
import ch.veltavan.ivy.project.validation.impl.PositionImpl;
import ch.veltavan.ivy.project.validation.impl.PositionRangeImpl;
import ch.veltavan.ivy.project.validation.impl.ResultBuilderImpl;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public interface ProjectValidatorResult
{

  enum Severity
  {
    INFO, WARN, ERROR
  }

  interface Path
  {
    List<String> parts();
    
    static Path of(String... parts)
    {
      return new PathImpl(List.of(parts));
    }
    
    /**
     * Never changes this path; it returns a new one, e.g. [a, b] plus c gives [a, b, c].
     */
    default Path add(String... additionalParts)
    {
      var combined = new ArrayList<>(parts());
      combined.addAll(List.of(additionalParts));
      return new PathImpl(combined);
    }
    
    /**
     * Marks a list element, e.g. [items] with 2 gives [items, [2]].
     */
    default Path add(int index)
    {
      var combined = new ArrayList<>(parts());
      combined.add("["+index+"]");
      return new PathImpl(combined);
    }
    
    default Path addParts(String partsQualified)
    {
      // The argument is a regex, so the dot is escaped; "a.b.c" gives a, b, c, and split drops
      // trailing empty parts, so "a.b." gives a, b.
      var more = partsQualified.split("\\.");
      return add(more);
    }
    
    default String prefix()
    {
      return segment(0);
    }
    
    default String suffix()
    {
      // On an empty path this asks for segment -1, which yields "".
      return segment(parts().size()-1);
    }
    
    /**
     * Returns "" for any index outside the parts instead of throwing.
     */
    default String segment(int x)
    {
      if (x >= 0 && parts().size()>x)
      {
        return parts().get(x);
      }
      return "";
    }
  }
  
  interface PositionMapper
  {
    /**
     * Turns a character offset into a line and column; Message.withRange uses it for both ends of
     * a range.
     */
    Position positionAt(int offset);
  }
  
  interface Position
  {
    int line();
    int column();
    
    public static Position of(int line, int column)
    {
      return new PositionImpl(line, column);
    }
  }
  
  interface TextRange
  {
    int start();
    int end();
  }

  /**
   * Describes where a message occurred: a path, a text range or a position (line/column).
   */
  interface Location
  {
    ProjectValidatorResult.Path path();

    PositionRange position();
    
    TextRange range();
  }
  
  interface PositionRange
  {
    Position start();
    Position end();
    
    public static PositionRange of(Position start, Position end)
    {
      return new PositionRangeImpl(start, end);
    }
  }
  
  interface Message
  {
    ProjectValidatorResult.Location location();
    URI file();
    Severity severity();
    String text();
    
    /**
     * @return a copy of the message located at the given text range
     */
    static Message withRange(Message src, TextRange range, PositionMapper mapper)
    {
      // Copies file, severity, path and text from src but sets range and position anew; the range
      // and position in src's location are not kept.
      return new MessageBuilderImpl()
              .file(src.file())
              .severity(src.severity())
              .range(range.start(), range.end())
              .position(
                mapper.positionAt(range.start()), 
                mapper.positionAt(range.end()))
              .path(src.location().path())
              .text(src.text());
    }
    
    /**
     * Message.error("the","path")
     * 
     * @param id parts of the message path
     * @return a message builder with the given path and the ERROR severity
     */
    static MessageBuilder error(String... id)
    {
      return new MessageBuilderImpl()
              .path(Path.of(id))
              .severity(Severity.ERROR);
    }
    
    static MessageBuilder warn(String... id)
    {
      return new MessageBuilderImpl()
              .path(Path.of(id))
              .severity(Severity.WARN);
    }
    
    static MessageBuilder info(String... id)
    {
      return new MessageBuilderImpl()
              .path(Path.of(id))
              .severity(Severity.INFO);
    }
    
    /**
     * These range-based variants set no path, unlike the id-based ones above.
     */
    static MessageBuilder error(int start, int end)
    {
      return new MessageBuilderImpl()
              .range(start, end)
              .severity(Severity.ERROR);
    }

    static MessageBuilder warn(int start, int end)
    {
      return new MessageBuilderImpl()
              .range(start, end)
              .severity(Severity.WARN);
    }
    
    static MessageBuilder info(int start, int end)
    {
      return new MessageBuilderImpl()
              .range(start, end)
              .severity(Severity.INFO);
    }
    
    /**
     * The path is base followed by additionalParts; base itself is left unchanged.
     */
    static MessageBuilder error(Path base, String ... additionalParts)
    {
      return new MessageBuilderImpl()
        .path(base.add(additionalParts))
        .severity(Severity.ERROR);
    }
    
    static MessageBuilder warn(Path base, String ... additionalParts)
    {
      return new MessageBuilderImpl()
        .path(base.add(additionalParts))
        .severity(Severity.WARN);
    }
    
    static MessageBuilder info(Path base, String ... additionalParts)
    {
      return new MessageBuilderImpl()
        .path(base.add(additionalParts))
        .severity(Severity.INFO);
    }
  }

  List<Message> messages();
  
  static ResultBuilder create()
  {
    return new ResultBuilderImpl();
  }
  
  /**
   * Call snapshot() before adding a step's messages and pass that count to prependId, so that only
   * the messages added since then get the id.
   */
  interface ResultBuilder
  {
    ResultBuilder file(URI file);

    ResultBuilder add(Message message);
    
    /**
     * @return snapshot of the current size of messages
     */
    int snapshot();
    
    /**
     * Prepends an id to the messages added after the given snapshot.
     * 
     * @param start snapshot start
     * @param id id to prepend
     */
    ResultBuilder prependId(int start, String id);
    
    /**
     * Final build step.
     * @return a result with all messages added.
     */
    ProjectValidatorResult toResult();
  }
  
  interface MessageBuilder
  {
    MessageBuilder path(ProjectValidatorResult.Path path);
    MessageBuilder range(int start, int end);
    MessageBuilder position(Position start, Position end);
    MessageBuilder file(URI file);
    MessageBuilder severity(Severity severity);
    /**
     * Terminal step: it returns the finished Message rather than the builder, so it must come
     * last.
     */
    Message text(String text);
    
    default Message text(String text, Object ... attributes)
    {
      // MessageFormat fills {0}, {1} and so on from attributes; a single quote in text starts an
      // escape, so "it's {0}" comes out as "its {0}".
      return text(MessageFormat.format(text, attributes));
    }
  }
  
}
