// Stand-in for an outside JSON-schema annotation library that no registry serves; written from the callers in this tree.
package io.github.axonivy.json.schema.annotations;

import java.util.List;

/**
 * Lists known properties of a map type (see {@link PropertiesProvider}); needs a constructor without parameters.
 */
public interface PropertyContributor
{
  List<Prop> contribute();

  /** a known property: name, type, description, default value and examples */
  final class Prop
  {
    private final String name;
    private final String type;
    private String description;
    private Object defaultValue;
    private List<String> examples = List.of();

    private Prop(String name, String type)
    {
      this.name = name;
      this.type = type;
    }

    public static Prop string(String name)
    {
      return new Prop(name, "string");
    }

    public static Prop bool(String name)
    {
      return new Prop(name, "boolean");
    }

    public static Prop integer(String name)
    {
      return new Prop(name, "integer");
    }

    public Prop description(String text)
    {
      this.description = text;
      return this;
    }

    public Prop defaultValue(Object value)
    {
      this.defaultValue = value;
      return this;
    }

    public Prop examples(List<String> values)
    {
      this.examples = List.copyOf(values);
      return this;
    }

    public String name()
    {
      return name;
    }

    /** json schema type: string, boolean or integer */
    public String type()
    {
      return type;
    }

    public String description()
    {
      return description;
    }

    public Object defaultValue()
    {
      return defaultValue;
    }

    public List<String> examples()
    {
      return examples;
    }

    @Override
    public String toString()
    {
      return name + ":" + type;
    }
  }
}
