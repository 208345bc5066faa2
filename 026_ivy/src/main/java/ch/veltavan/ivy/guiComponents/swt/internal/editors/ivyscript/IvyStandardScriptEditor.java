/*
 * Edits plain script. It sets up a document partitioned into comments, single-line comments and
 * strings, keeps the method-parameter tab hoppers in line with each edit, and validates the script
 * against a required return type. A document listener records text and caret before each change
 * and uses them afterwards. It first drops the hoppers the caret has left, then adjusts the
 * parameter selection along the hopper chain, and last schedules validation.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config.IvyScriptSourceViewerConfiguration;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config.IvyStandardScriptPartitionScanner;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config.IvyStandardScriptSourceViewerConfiguration;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.MethodsParameterTabHopper;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.helper.ScriptEditorKeyVerifier;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting.IvyScriptSyntaxColoring;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorStandardModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle.IIvyScriptEditorStyle;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;
import ch.veltavan.ivy.ui.script.model.IIvyScriptEditorModel;
import ch.veltavan.validation.IValidator;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;

public class IvyStandardScriptEditor extends IvyScriptEditor 
{

  public IvyStandardScriptEditor(
          Composite parent,
          IWorkbenchPartSite partSite, IIvyScriptEditorModel model,
          IIvyScriptEditorStyle editorstyle,
          IvyScriptEditorStandardModus modus,
          List<IIvyScriptBrowserActionProvider> browserActionProviders) 
  {
    super(parent, partSite, model, editorstyle, modus, browserActionProviders);
  }

  @Override
  protected void createDocumentWithPartitioner() 
  {
    this.fDocument = new Document();
    this.fDocument.addDocumentListener(new IDocumentListener()
    {
      private String oldText;
      private int fOldPosition;

      @Override
      public void documentAboutToBeChanged(DocumentEvent event) 
      {
        // Records the text and caret before the edit; documentChanged depends on these values
        // being set.
        fOldDocument = fDocument;
        oldText = fOldDocument.get();
        fOldPosition = fSourceViewer.getTextWidget().getCaretOffset();
      }

      @Override
      public void documentChanged(DocumentEvent event) 
      {
        //Umgebungsinformationen 
        String currentDocument = fDocument.get();  
        // Signed length change: old text of 20 characters that becomes 18 gives -2.
        int newLength = currentDocument.length() - oldText.length();
        int documentPosition = fSourceViewer.getTextWidget().getCaretOffset();
        //Nicht mehr benoetigte Methodenparametertabhopper entfernen
        ScriptEditorKeyVerifier.deleteUnusedHoppers(fOldPosition, fMethodsParameterTabHoppers);
        //Ermmitteln, ob der Satz durch den dokumentChanged betroffen ist
        if (fMethodsParameterTabHoppers.size() > 0)
        {
          MethodsParameterTabHopper hopper = fMethodsParameterTabHoppers.get(0);
          // Only the head of the list is passed; child hoppers are reached through getChild inside
          // updateHopper.
          this.updateHopper(hopper, documentPosition, newLength, fOldPosition);
        }
        //Validierung verzoegert anstossen
        scheduleValidation(1000);
        
      }
      
      // Recursively applies the length change to the deepest hopper in the chain whose parameter
      // contains the caret. It returns false only when the parameter number is -1, so a parent
      // falls back to updating itself. A child that belongs to another parameter is left
      // untouched, and true is still returned.
      private boolean updateHopper(MethodsParameterTabHopper hopper, int documentPosition, int newLength, int oldPosition)
      {
        //Beim letzten Hopper zaehlt die aktuelle Caretposition, sonst die alte Caretposition
        int numberOfParameter;
        // The last hopper in the list uses the caret after the change; the others use the caret
        // before it.
        if (hopper.equals(fMethodsParameterTabHoppers.get(fMethodsParameterTabHoppers.size()-1)))
        {
          numberOfParameter = hopper.getParameterNumberForPosition(documentPosition);
        }
        else
        {
          numberOfParameter = hopper.getParameterNumberForPosition(oldPosition);
        }
        //Wenn Parameternummer bekannt
        if (numberOfParameter != -1)
        {
          //Wenn es keine Kinder mehr gibt, d.h. es wurde ein Element auf der hoechsten Ebene bearbeitet
          if (hopper.getChild() ==  null)
          {
            //Wird der hopper angepasst
            hopper.updateParameterSelectionInformation(newLength, numberOfParameter);
          }
          //Wenn es ein Kind gibt, welches bearbeitet wurde
          else if (hopper.getChild() != null && hopper.getChild().getParameterBelong() == numberOfParameter) 
          {
            //Kommt der Hopper auch nicht mehr von seinem Kind weiter
            if (!this.updateHopper(hopper.getChild(), documentPosition, newLength, oldPosition))
            {
              //Dann wird der Hopper angepasst
              hopper.updateParameterSelectionInformation(newLength, numberOfParameter);
            }
          } 
          return true;
        }
        else
        {
          return false;
        }
        
      }
    });

    // Three named content types are marked; any text outside them falls into the partitioner's
    // default content type.
    IDocumentPartitioner partitioner = new FastPartitioner(new IvyStandardScriptPartitionScanner(), 
                                                      new String[] {"__ivyscript_comment",
                                                                    "__ivyscript_singleline_comment",
                                                                    "__ivyscript_string"});
    // The partitioner is connected before it is set on the document, and only then is the document
    // handed to the viewer with the annotation model.
    partitioner.connect(this.fDocument);
    this.fDocument.setDocumentPartitioner(partitioner);
    this.fSourceViewer.setDocument(this.fDocument, this.fAnnotationModel);
  }
  
  @Override
  protected IvyScriptSourceViewerConfiguration createSourceViewerConfiguration(SharedTextColors cm, IvyScriptSyntaxColoring coloring,
	  IIvyProject project, List<IVariable> variableHandler, List<MethodsParameterTabHopper> parameterHandler)
  {
	return new IvyStandardScriptSourceViewerConfiguration(cm, coloring, project, variableHandler, fIvyScriptEditorModus, parameterHandler);
  }
  
  @Override
  protected IvyScriptSourceViewerConfiguration createSourceViewerConfiguration(SharedTextColors cm, IvyScriptSyntaxColoring coloring,
	  IIvyScriptEngine engine, List<IVariable> variableHandler, List<MethodsParameterTabHopper> parameterHandler)
  {
	// Same configuration as the project variant, built from an engine instead of a project.
	return new IvyStandardScriptSourceViewerConfiguration(cm, coloring, engine, variableHandler, fIvyScriptEditorModus, parameterHandler);
  }

  @Override
  public boolean isMacroMode() 
  {
    // Plain script is never in macro mode.
    return false;
  }

  @Override
  public IValidator createMatchingValidator(IIvyScriptEngine engine, IIvyScriptContext context, IIvyClass<?> requiredReturnType) 
  {
    IvyScriptValidator.ValidatorConfiguration config = new IvyScriptValidator.ValidatorConfiguration();
    // The required return type goes into the configuration, so the result is checked against it;
    // the editor mode can then add its own settings.
    config.setRequiredType(requiredReturnType);
    IvyScriptValidator validator =  new IvyScriptValidator(engine, context, config);
    ((IvyScriptEditorStandardModus)this.fIvyScriptEditorModus).configureValidator(validator); 
    return validator;
  }
}
