/*
 * Hands out fluent builders for the widgets of an extension configuration UI: groups, labels,
 * script fields and text fields. Every builder holds the same WidgetCreator. A caller first
 * configures a builder (multiline, required type, child editors) and then calls create(), which
 * passes the builder itself back to the creator so the creator can read its getters and return an
 * IUiFieldEditor. Script and text builders expose the config key their value is stored under; the
 * parameterless variants all share LEGACY_KEY.
 */
package ch.veltavan.ivy.process.extension.ui;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class ExtensionUiBuilder
{
  /**
   * Every field made by the parameterless scriptField() or textField() gets this one key, so two
   * such fields in one UI share the same config entry.
   */
  public static final String LEGACY_KEY = "converted";

  /**
   * Passed on to each builder; the builders never build editors themselves, they only hand
   * themselves to this creator in create().
   */
  private final WidgetCreator factory;

  public ExtensionUiBuilder(WidgetCreator factory)
  {
    this.factory = factory;
  }

  public GroupBuilder group(String name)
  {
    return new GroupBuilder(factory, name);
  }

  public LabelBuilder label(String text)
  {
    return new LabelBuilder(factory, text);
  }

  public ScriptBuilder scriptField(String configKey)
  {
    return new ScriptBuilder(factory, configKey);
  }

  @Deprecated(forRemoval = true, since = "11.2")
  public ScriptBuilder scriptField()
  {
    return new ScriptBuilder(factory, LEGACY_KEY);
  }

  public static class ScriptBuilder extends WidgetBuilder<ScriptBuilder> implements ConfigurableWidget
  {
    private final String configKey;
    /**
     * Stays null until requireType is called. It is a function of the repository, so the class is
     * resolved only when whoever calls getRequiredType applies it to a repository.
     */
    private Function<IIvyScriptClassRepository, IIvyClass<?>> valueType;

    public ScriptBuilder(WidgetCreator factory, String configKey)
    {
      super(factory);
      this.configKey = configKey;
    }

    @Override
    public String getConfigKey()
    {
      return configKey;
    }

    public ScriptBuilder requireType(Class<?> type)
    {
      // The Class is captured here and looked up through getIvyClassForType each time the function
      // is applied, not now.
      valueType = repo -> repo.getIvyClassForType(type);
      return this;
    }

    public ScriptBuilder requireType(Function<IIvyScriptClassRepository, IIvyClass<?>> type)
    {
      this.valueType = type;
      return this;
    }

    public Optional<Function<IIvyScriptClassRepository, IIvyClass<?>>> getRequiredType()
    {
      // Returns an empty Optional when no required type was set.
      return Optional.ofNullable(valueType);
    }
  }

  public TextBuilder textField(String configKey)
  {
    return new TextBuilder(factory, configKey);
  }

  @Deprecated(forRemoval = true, since = "11.2")
  public TextBuilder textField()
  {
    return new TextBuilder(factory, LEGACY_KEY);
  }

  public static class TextBuilder extends WidgetBuilder<TextBuilder> implements ConfigurableWidget
  {
    private final String configKey;

    public TextBuilder(WidgetCreator factory, String configKey)
    {
      super(factory);
      this.configKey = configKey;
    }

    @Override
    public String getConfigKey()
    {
      return configKey;
    }
  }

  /**
   * T is the concrete builder type, so multiline() returns it and a chain such as
   * scriptField("k").multiline().requireType(String.class) keeps the script-specific methods.
   */
  public abstract static class WidgetBuilder<T extends WidgetBuilder<?>>
  {
    protected final WidgetCreator factory;
    private boolean multiline = false;

    protected WidgetBuilder(WidgetCreator factory)
    {
      this.factory = factory;
    }

    public T multiline()
    {
      this.multiline = true;
      // Casts this builder to its own concrete type parameter so the fluent chain can continue.
      return (T) this;
    }

    public boolean isMultiline()
    {
      return multiline;
    }

    /**
     * The creator sees the builder as it is at this moment, so all configuration has to happen
     * before create(); later changes do not reach the created editor.
     */
    public IUiFieldEditor create()
    {
      return this.factory.create(this);
    }
  }

  public static class GroupBuilder extends WidgetBuilder<GroupBuilder>
  {
    private final String name;
    /**
     * Holds editors in the order add was called, typically results of other builders' create();
     * widgets() returns this live list, not a copy.
     */
    private final List<IUiFieldEditor> widgets = new ArrayList<>();

    public GroupBuilder(WidgetCreator factory, String name)
    {
      super(factory);
      this.name = name;
    }

    public String getName()
    {
      return this.name;
    }

    public GroupBuilder add(IUiFieldEditor widget)
    {
      this.widgets.add(widget);
      return this;
    }

    public List<IUiFieldEditor> widgets()
    {
      return widgets;
    }
  }

  public static class LabelBuilder extends WidgetBuilder<LabelBuilder>
  {
    private final String text;

    public LabelBuilder(WidgetCreator factory, String text)
    {
      super(factory);
      this.text = text;
    }

    public String getText()
    {
      return text;
    }
  }

  public interface WidgetCreator
  {
    IUiFieldEditor create(WidgetBuilder<?> widget);
  }

  public interface ConfigurableWidget
  {
    String getConfigKey();
  }
}
