/*
 * Reads a Maven pom into a Model and records the source lines of selected elements. load passes
 * its own PathAwareMxParser to MavenXpp3Reader's non-public read method via reflection, so the
 * LineParser transformer can ask that same parser for the element path and line as each value is
 * read. loadResult wraps the model and the recorded lines in a ParseResult; load never resets
 * those lines on the instance.
 */
package ch.veltavan.ivy.library.internal.model;

import ch.veltavan.ivy.library.maven.ParseResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.pull.MXParser;
import org.codehaus.plexus.util.xml.pull.XmlPullParser;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

public class MavenPomLoader
{
  private final LineParser lineKeeper;
  private final PathAwareMxParser parser = new PathAwareMxParser();
  
  public MavenPomLoader()
  {
    this.lineKeeper = new LineParser(parser);
  }
  
  public Model load(InputStream in) throws XmlPullParserException, IOException
  {
    return load(new XmlStreamReader(in));
  }
  
  public ParseResult loadResult(InputStream in) throws XmlPullParserException, IOException
  {
    var model = load(in);
    return new ParseResult(model, this.lineKeeper.line_buildPluginVersion, this.lineKeeper.line_modules);
  }
  
  public Model load(Reader reader) throws XmlPullParserException
  {
    MavenXpp3Reader r = new MavenXpp3Reader(this.lineKeeper);
    parser.setInput(reader);
    try
    {
      // Reflection makes the reader parse with our parser instead of its own, with true requesting
      // strict parsing; reflection failures and errors inside read are rethrown as
      // XmlPullParserException with the parser position.
      var readInternal = MavenXpp3Reader.class.getDeclaredMethod("read", XmlPullParser.class, boolean.class);
      readInternal.setAccessible(true);
      return (Model) readInternal.invoke(r, parser, true);
    }
    catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | IllegalArgumentException | SecurityException ex)
    {
      throw new XmlPullParserException("Failed to read Maven model", parser, ex);
    }
  }

  private static class PathAwareMxParser extends MXParser
  {
    /**
     * Joins MXParser's per-depth element names with '/', skipping null slots, e.g.
     * project/build/plugins/plugin/version.
     */
    public String path()
    {
      return Arrays.stream(elName())
              .filter(Objects::nonNull)
              .collect(Collectors.joining("/"));
    }
    
    private String[] elName()
    {
      try
      {
        var elName = FieldUtils.getField(MXParser.class, "elName", true);
        return (String[])FieldUtils.readField(elName, this, true);
      }
      catch (Exception ex)
      {
        throw new RuntimeException("Failed to read qualified XML location", ex);
      }      
    }
  }
  
  private static class LineParser implements MavenXpp3Reader.ContentTransformer
  {
    private final PathAwareMxParser parser;
    /**
     * -1 means not found yet; once the plugin artifactId has been seen, the first later version
     * element under a plugin sets line_buildPluginVersion, which then stays fixed.
     */
    private int line_buildPluginId = -1;
    private int line_buildPluginVersion = -1;
    /**
     * Module name to line; a repeated module name keeps the line of its last occurrence.
     */
    private final Map<String, Integer> line_modules = new HashMap<>();
    
    public LineParser(PathAwareMxParser parser)
    {
      this.parser = parser;
    }
    
    @Override
    public String transform(String value, String tag)
    {
      if ("artifactId".equals(tag) && "project-build-plugin".equals(value)
          && parser.path().startsWith("project/build/plugins/plugin/artifactId"))
      {
        line_buildPluginId = parser.getLineNumber();
      }
      
      if (line_buildPluginId != -1 && line_buildPluginVersion == -1
          && "version".equals(tag)
          && parser.path().startsWith("project/build/plugins/plugin/version"))
      {
        line_buildPluginVersion = parser.getLineNumber();
      }
      
      if ("modules".equals(tag) && parser.path().startsWith("project/modules"))
        line_modules.put(value, parser.getLineNumber());  
      
      // Returns the value unchanged, so recording lines never alters the parsed model.
      return value;
    }
  }
}
