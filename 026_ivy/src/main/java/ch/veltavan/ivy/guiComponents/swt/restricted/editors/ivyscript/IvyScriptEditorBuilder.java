package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.IvyMacroScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.IvyMacroScriptEditorWithoutValidation;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.IvyStandardScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IvyScriptEditorActionFactory;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorMacroModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorStandardModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle.IIvyScriptEditorStyle;
import ch.veltavan.ivy.ui.script.model.IIvyScriptEditorModel;
import ch.veltavan.ivy.ui.script.model.IvyScriptEditorModel;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Builder for {@link IvyScriptEditor Ivy script editors}.
 */
public class IvyScriptEditorBuilder
{
  /**
   * SCRIPT builds an IvyStandardScriptEditor. MACRO builds a macro editor, with or without
   * validation.
   */
  public enum EditorType
  {
    SCRIPT, MACRO;
  }

  private final Composite parent;
  private List<IIvyScriptBrowserActionProvider> browserActionProviders;
  private IIvyScriptEditorModel model;
  private IIvyScriptEditorStyle style;
  private IWorkbenchPartSite partSite;
  private IvyScriptEditorStandardModus standardModus;
  private IvyScriptEditorMacroModus macroModus;
  /**
   * Only macroModus and modeMacro change this, and nothing sets it back to SCRIPT.
   */
  private EditorType type = EditorType.SCRIPT;
  private boolean validation;
  /**
   * When true, toScriptEditor installs ToolbarActivator, except for the multi-line style.
   */
  private boolean actionOnFocus = true;
  
  /**
   * Create a new builder for {@link IvyScriptEditor Ivy script editors} with the editor composite as parent.
   * 
   * <p>The builder will be pre-configured with the following defaults:</p>
   * <ul>
   *  <li>{@link #styleMultiLine()}</li>
   *  <li>{@link #modeExpression()}</li>
   *  <li>{@link #validation(boolean)} with {@code true} value</li>
   *  <li>{@link IWorkbenchPartSite Active part site} with toolbar shown when the editor gets focused</li>
   * </ul>
   * 
   * @param parent the parent composite of the editor
   */
  public IvyScriptEditorBuilder(Composite parent)
  {
    this.parent = parent;
    this.model = new IvyScriptEditorModel();
    // Null when no part is active. IvyScriptEditorActions then needs an active site at the time it
    // creates its actions.
    this.partSite = EclipseUiUtil.getActiveWorkbenchPartSite();
    styleMultiLine();
    modeExpression();
    validation(true);
  }

  /**
   * Creates a new editor that uses the given script model.
   * @param model the model to use
   * @return this builder
   */
  public IvyScriptEditorBuilder model(IIvyScriptEditorModel model)
  {
    this.model = model;
    return this;
  }

  /**
   * Creates a new editor that uses the given part site. The part site is
   * used for access to the configured editor actions.
   * 
   * @param partSite the part site to use
   * @return this builder
   */
  public IvyScriptEditorBuilder partSite(IWorkbenchPartSite partSite)
  {
    this.partSite = partSite;
    return this;
  }

  /**
   * Perform validation of scripts
   * 
   * @param validation whether scripts are validated
   * @return this builder
   */
  public IvyScriptEditorBuilder validation(boolean validation)
  {
    this.validation = validation;
    return this;
  }
  
  /**
   * Defines the additional style of the editor
   * 
   * @param style the style to use
   * @return this builder
   */
  public IvyScriptEditorBuilder style(IIvyScriptEditorStyle style)
  {
    this.style = style;
    return this;
  }

  /**
   * Editor should be used inside a cell editor
   * 
   * @return this builder
   */
  public IvyScriptEditorBuilder styleCellEditor()
  {
    this.style = IIvyScriptEditorStyle.CELLEDITOR_STYLE;
    return this;
  }

  /**
   * Editor should be used on its own with no special design
   * 
   * @return this builder
   */
  public IvyScriptEditorBuilder styleMultiLine()
  {
    this.style = IIvyScriptEditorStyle.MULTILINE_STYLE;
    return this;
  }

  /**
   * Editor should be used inside a single line text box
   * 
   * @return this builder
   */
  public IvyScriptEditorBuilder styleSingleLine()
  {
    this.style = IIvyScriptEditorStyle.SINGLELINE_STYLE;
    return this;
  }

  /**
   * Small multi line editor design
   * 
   * @return this builder
   */
  public IvyScriptEditorBuilder styleSmallMultiLine()
  {
    this.style = IIvyScriptEditorStyle.SMALL_MULTILINE_STYLE;
    return this;
  }
  
  /**
   * Small editor design, usually on one line, but larger text can be entered over multiple lines.
   * 
   * @return this builder
   */
  public IvyScriptEditorBuilder styleSmallSingleMultiLine()
  {
    this.style = IIvyScriptEditorStyle.SMALL_SINGLEMULTILINE_STYLE;
    return this;
  }

  /**
   * Specifies the scripting modus of the editor.
   * @param modus the modus to use
   * @return this builder
   */
  public IvyScriptEditorBuilder scriptModus(IvyScriptEditorStandardModus modus)
  {
    this.standardModus = modus;
    return this;
  }

  /**
   * Use standard code block modus
   * @return this builder
   */
  public IvyScriptEditorBuilder modeCodeBlock()
  {
    this.standardModus = IvyScriptEditorStandardModus.CODEBLOCK;
    return this;
  }

  /**
   * Use standard expression modus
   * @return this builder
   */
  public IvyScriptEditorBuilder modeExpression()
  {
    this.standardModus = IvyScriptEditorStandardModus.EXPRESSION_HTML;
    return this;
  }

  /**
   * Specifies the macro script modus of the editor and changes editor to a macro editor
   * @param modus the modus to use
   * @return this builder
   */
  public IvyScriptEditorBuilder macroModus(IvyScriptEditorMacroModus modus)
  {
    // Switching to MACRO cannot be undone. A standard modus set earlier is kept but not passed to
    // macro editors.
    this.type = EditorType.MACRO;
    this.macroModus = modus;
    return this;
  }

  /**
   * Use expressions in HTML/XML
   * @return this builder
   */
  public IvyScriptEditorBuilder modeMacro()
  {
    // Goes through macroModus so the editor type also becomes MACRO.
    return macroModus(IvyScriptEditorMacroModus.HTML);
  }

  /**
   * @param browserActionProviders the browser action providers of the editor
   * @return this builder
   */
  public IvyScriptEditorBuilder actions(IIvyScriptBrowserActionProvider... browserActionProviders)
  {
    // A call with no arguments gives an empty list, which is not null, so the default providers
    // are not used.
    return actions(Arrays.asList(browserActionProviders));
  }

  /**
   * @param browserActionProviders the browser action providers of the editor
   * @return this builder
   */
  public IvyScriptEditorBuilder actions(List<IIvyScriptBrowserActionProvider> browserActionProviders)
  {
    // Null selects the defaults for the editor type at build time. An empty list means no browser
    // actions.
    this.browserActionProviders = browserActionProviders;
    return this;
  }
  
  /**
   * The toolbar with the editor action will be shown from creation of the editor,
   * not appearing only when the editor gets focused.
   * 
   * @return the builder itself
   */
  public IvyScriptEditorBuilder actionsToolbarAlwaysVisible()
  {
    actionOnFocus = false;
    return this;
  }

  /**
   * Each call creates a new editor from the builder's current settings.
   */
  public IvyScriptEditor toScriptEditor()
  {
      IvyScriptEditor editor = createEditor();

      // the focus toolbar is not installed for the multi-line style
      if (actionOnFocus && style != IIvyScriptEditorStyle.MULTILINE_STYLE) 
      {
        ToolbarActivator.installOn(editor);
      }
      
      return editor;
  }

  private IvyScriptEditor createEditor()
  {
    // The defaults are chosen for the current type on each build and are not stored in the field.
    List<IIvyScriptBrowserActionProvider> browserActionProviders = this.browserActionProviders;
    if (browserActionProviders == null)
    {
      browserActionProviders = IvyScriptEditorActionFactory.getDefaultProviders(this.type);
    }
    if (type == EditorType.MACRO) {
      // Validation only selects between the two macro editor classes. The standard editor is the
      // same either way.
      if(validation) {
        return new IvyMacroScriptEditor(parent, partSite, model,
                style, macroModus, browserActionProviders);
      }
      return new IvyMacroScriptEditorWithoutValidation(parent, partSite, model, 
              style, macroModus, browserActionProviders);
    }
    return new IvyStandardScriptEditor(parent, partSite, model, 
          style, standardModus, browserActionProviders);
  }

}
