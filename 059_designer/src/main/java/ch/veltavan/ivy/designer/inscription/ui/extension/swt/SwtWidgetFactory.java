/*
 * Creates SWT widgets for the extension builder's widget specs and records them in creation order.
 * init then builds all recorded widgets into one single-column composite, so they stack vertically
 * in that order. addChildren and removeChildren register or unregister the widgets' models with a
 * tab, and dispose tears down the composite built by init.
 */
package ch.veltavan.ivy.designer.inscription.ui.extension.swt;

import ch.veltavan.api.API;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.IUiFieldEditor;
import ch.veltavan.swt.shell.RootTestShell;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SwtWidgetFactory implements ExtensionUiBuilder.WidgetCreator
{
  private final List<ISwtExtensionEditor> swtWidgets = new ArrayList<>();
  private final IvyScriptInscriptionModel scriptModel;
  /**
   * Set by init and null until then; dispose relies on this to skip when nothing was built.
   */
  private Composite wrapper;
  
  public SwtWidgetFactory(IvyScriptInscriptionModel scriptModel)
  {
    this.scriptModel = scriptModel;
  }

  @Override
  public IUiFieldEditor create(ExtensionUiBuilder.WidgetBuilder<?> widget)
  {
    API.checkParameterNotNull(widget, "widget");
    // Dispatches on the spec type. Each created editor is registered so that init will lay it out.
    if (widget instanceof ExtensionUiBuilder.LabelBuilder labelSpec)
    {
      return register(new LabelSWT(labelSpec));
    }
    else if (widget instanceof ExtensionUiBuilder.TextBuilder textSpec)
    {
      return register(new TextEditorSWT(textSpec));
    }
    else if (widget instanceof ExtensionUiBuilder.ScriptBuilder scriptSpec)
    {
      return register(new IvyScriptEditorSWT(scriptModel, scriptSpec));
    }
    
    // Any other builder type is rejected.
    throw new RuntimeException(SwtWidgetFactory.class.getName()+" does not support widget: "+widget);
  }

  private ISwtExtensionEditor register(ISwtExtensionEditor instance)
  {
    swtWidgets.add(instance);
    return instance;
  }

  public Composite init(Composite parent)
  {
    wrapper = new Composite(parent, SWT.NONE);
    GridLayout grid = new GridLayout(1, false);
    wrapper.setLayout(grid);
    
    // Only widgets registered before this call are built into the composite.
    for (var widget : swtWidgets)
    {
      widget.init(wrapper);
    }
    
    return wrapper;
  }

  public void dispose()
  {
    if (wrapper != null)
    {
      wrapper.dispose();
    }
  }
  
  public void addChildren(UiTabModel tab)
  {
    swtWidgets.stream()
    .map(ISwtExtensionEditor::getModel)
    .filter(Objects::nonNull)
    .forEach(widget -> {
      // Each model is refreshed before it joins the tab; widgets without a model are skipped.
      widget.updateFromModel();
      tab.addChild(widget);
    });
  }
  
  public void removeChildren(UiTabModel tab)
  {
    swtWidgets.stream()
    .map(ISwtExtensionEditor::getModel)
    .filter(Objects::nonNull)
    .forEach(tab::removeChild);
  }
  
  public static void main(String[] args)
  {
    RootTestShell.run(shell -> {
      // Passes no script model, so only label and text widgets are built here.
      var factory = new SwtWidgetFactory(null);
      var builder = new ExtensionUiBuilder(factory);
      builder.label("Hello World").create();
      var editor = builder.textField().create();
      editor.setText("i = 42;");
      return factory.init(shell);
    });
  }
}
