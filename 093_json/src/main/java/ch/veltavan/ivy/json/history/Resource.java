/*
 * Holds a schema file name and an optional sub-schema name; JsonSchemaRef.toRef strips extensions
 * from both to build a link.
 */
package ch.veltavan.ivy.json.history;

import java.nio.file.Path;

public record Resource(String name, String subSchema)
{
  public static Resource of(Path path)
  {
    if (path == null)
    {
      return null;
    }
    return new Resource(path.getFileName().toString());
  }

  public Resource(String name)
  {
    this(name, null);
  }

  public Resource addSub(String sub)
  {
    return new Resource(name(), sub);
  }

  public String cutExtension()
  {
    // The name must contain a dot; only the last one is cut, so "a.b.json" gives "a.b".
    var separator = name().lastIndexOf(".");
    return name().substring(0, separator);
  }

  public Resource subSchemaResource()
  {
    // Without a sub schema the resource stands for itself, so a built link repeats the main name.
    if (subSchema() == null)
    {
      return this;
    }
    return new Resource(subSchema());
  }

  public Resource mainResource()
  {
    return new Resource(name(), null);
  }
}
