/*
 * Describes editor widgets as plain data for the client: a Group names a list of Widgets, while
 * Text, Label and Script each carry the WidgetType that matches their record.
 */
package ch.veltavan.ivy.inscription.lsp.meta.program;

import java.util.List;

public class MetaWidgets {

  public interface UiElement {}

  public interface Widget extends UiElement {}

  public enum WidgetType {
    TEXT,
    LABEL,
    SCRIPT;
  }

  public record Group(String name, List<Widget> widgets) implements UiElement {}

  public record Text(boolean multiline, String configKey, WidgetType widgetType) implements Widget {}

  public record Label(String text, boolean multiline, WidgetType widgetType) implements Widget {}

  public record Script(String requiredType, boolean multiline, String configKey, WidgetType widgetType) implements Widget {}

}
