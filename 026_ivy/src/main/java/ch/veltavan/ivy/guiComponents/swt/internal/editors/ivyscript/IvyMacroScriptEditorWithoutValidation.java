/*
 * A macro editor whose three validation hooks are overridden with empty bodies. Text is still
 * partitioned and the hoppers are still tracked, but no validator is set up or run.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorMacroModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle.IIvyScriptEditorStyle;
import ch.veltavan.ivy.ui.script.model.IIvyScriptEditorModel;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Diese Klasse implementiert einen MacroScriptEditor ohne Validierung.
 */
public class IvyMacroScriptEditorWithoutValidation extends IvyMacroScriptEditor
{

  public IvyMacroScriptEditorWithoutValidation(
          Composite parent,
          IWorkbenchPartSite partSite, IIvyScriptEditorModel model,
          IIvyScriptEditorStyle editorstyle,
          IvyScriptEditorMacroModus modus,
          List<IIvyScriptBrowserActionProvider> browserActionProviders) 
  {
    super(parent, partSite, model, editorstyle, modus, browserActionProviders);
  }

  /**
   * Nothing is set up here, so no validator exists for later calls.
   */
  @Override
  protected void initValidation()
  {
    //Bleibt leer, es wird keine Validierung initialisiert.
  }

  @Override
  protected void scheduleValidation(long delay)
  {
    //Bleibt leer, da keine Validierung initialisiert wird.
  }
  
  @Override
  public void startValidation()
  {
    //Diese Methode bleibt leer
  }
}
