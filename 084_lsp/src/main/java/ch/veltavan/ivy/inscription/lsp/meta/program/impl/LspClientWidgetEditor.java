/*
 * Converts a program editor class into MetaWidgets groups for the client. collectWidgets
 * instantiates the editor and runs its initUiFields against an ExtensionUiBuilder that reports
 * back to this object. Every widget the builder makes comes in through create, is turned into a
 * meta element and is recorded in widgets. When a group is converted, its members are taken out of
 * widgets, and grouped then returns the groups with any loose widgets collected into a leading
 * Configuration group. All these steps share widgets, and only group entries are removed from it,
 * so one instance serves one collectWidgets call.
 */
package ch.veltavan.ivy.inscription.lsp.meta.program.impl;

import ch.veltavan.ivy.inscription.lsp.meta.program.MetaWidgets;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.IUiFieldEditor;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Collects the widgets of a program editor as meta elements
 * for a client graphical representation.
 */
public class LspClientWidgetEditor implements ExtensionUiBuilder.WidgetCreator {

  private static final String CONFIGURATION_GROUP = "Configuration";
  private static final Logger LOGGER = Logger.getLogger(LspClientWidgetEditor.class);
  /**
   * Called only when a script widget declares a required type.
   */
  private final Supplier<IIvyScriptClassRepository> repo;
  private final java.util.List<WidgetWrapper> widgets = new ArrayList<>();

  public LspClientWidgetEditor(Supplier<IIvyScriptClassRepository> repo) {
    super();
    this.repo = repo;
  }

  public java.util.List<MetaWidgets.Group> collectWidgets(JavaClassInfo programEditor) {
    create(programEditor).ifPresent(ui-> {
      ui.initUiFields(new ExtensionUiBuilder(this));
    });
    return grouped(widgets);
  }

  private record WidgetWrapper(ExtensionUiBuilder.WidgetBuilder<?> widget, MetaWidgets.UiElement meta) implements IUiFieldEditor { }

  private static java.util.List<MetaWidgets.Group> grouped(java.util.List<WidgetWrapper> widgets) {
    var groups = new ArrayList<MetaWidgets.Group>();
    var uncategoried = new ArrayList<MetaWidgets.Widget>();
    for (var it = widgets.iterator(); it.hasNext(); ) {
      var wrapper = it.next();
      if (wrapper.meta instanceof MetaWidgets.Group group) {
        groups.add(group);
        it.remove();
      } else if (wrapper.meta instanceof MetaWidgets.Widget widget) {
        uncategoried.add(widget);
      }
    }
    // After group entries are removed, any remaining wrapper means loose widgets exist: [Text,
    // Group g, Label] gives [Configuration(Text, Label), g], while a list of only groups gives no
    // Configuration group.
    if (!widgets.isEmpty()) {
      groups.add(0, new MetaWidgets.Group(CONFIGURATION_GROUP, uncategoried));
    }
    return groups;
  }

  /**
   * Instantiates the program editor, if it is a {@link UiEditorExtension}.
   */
  private static Optional<UiEditorExtension> create(JavaClassInfo programEditor) {
    // Editors that are not UiEditorExtension produce no widgets. One needs a no-argument
    // constructor; any failure to create it is logged and treated as no editor.
    var instance = programEditor.newInstance(UiEditorExtension.class);
    if (instance.isEmpty() && programEditor.isAssignableTo(JavaClassName.of(UiEditorExtension.class.getName()))) {
      LOGGER.warn("Failed to create instance of "+UiEditorExtension.class+" from "+programEditor.name());
    }
    return instance;
  }

  public IUiFieldEditor create(ExtensionUiBuilder.WidgetBuilder<?> widget) {
    // The conversion runs before the wrapper is stored, so widgetsOf removes a group's members
    // from widgets before the group itself is added.
    var wrapper = new WidgetWrapper(widget, toMetaElement(widget));
    widgets.add(wrapper);
    return wrapper;
  }

  private MetaWidgets.UiElement toMetaElement(ExtensionUiBuilder.WidgetBuilder<?> builder) {
    return switch (builder) {
      case ExtensionUiBuilder.LabelBuilder label ->
        new MetaWidgets.Label(label.getText(), label.isMultiline(), MetaWidgets.WidgetType.LABEL);
      case ExtensionUiBuilder.TextBuilder text ->
        new MetaWidgets.Text(text.isMultiline(), text.getConfigKey(), MetaWidgets.WidgetType.TEXT);
      case ExtensionUiBuilder.ScriptBuilder script -> {
        // An absent required type yields null; otherwise the type function is applied to the
        // repository and the resulting class name is sent.
        String require = script.getRequiredType().map(ft-> ft.apply(repo.get())).map(IIvyClass::getName).orElse(null);
        yield new MetaWidgets.Script(require, script.isMultiline(), script.getConfigKey(), MetaWidgets.WidgetType.SCRIPT);
      }
      case ExtensionUiBuilder.GroupBuilder group ->
        new MetaWidgets.Group(group.getName(), widgetsOf(group));
      // Other builder kinds throw, and the exception leaves collectWidgets through initUiFields.
      default ->
        throw new IllegalArgumentException("Unexpected widget of type: "+builder);
    };
  }

  private java.util.List<MetaWidgets.Widget> widgetsOf(ExtensionUiBuilder.GroupBuilder group) {
    return group.widgets()
            .stream()
            .filter(WidgetWrapper.class::isInstance)
            .map(WidgetWrapper.class::cast)
            .map(wrapper-> {
              // Every member wrapper is removed, including nested groups, which the following
              // filter then leaves out of this group's list.
              widgets.remove(wrapper);
              return wrapper;
            })
            .map(WidgetWrapper::meta)
            .filter(MetaWidgets.Widget.class::isInstance)
            .map(MetaWidgets.Widget.class::cast)
            .toList();
  }

}
