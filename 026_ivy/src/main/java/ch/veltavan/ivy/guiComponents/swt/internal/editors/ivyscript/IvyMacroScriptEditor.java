/*
 * Edits macro text in which script sits between "<%=" and "%>" tags. It builds a document
 * partitioned into macro regions, keeps the method-parameter tab hoppers in step with each edit,
 * delays validation, and wraps dropped CMS references in macro tags. Validation uses a macro
 * validator that does not look at the required return type. The document listener records text and
 * caret before each change and compares them afterwards, so its two callbacks work only as a pair.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config.IvyMacroScriptPartitionScanner;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config.IvyMacroScriptSourceViewerConfiguration;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config.IvyScriptSourceViewerConfiguration;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.MethodsParameterTabHopper;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting.IvyScriptSyntaxColoring;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorMacroModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle.IIvyScriptEditorStyle;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.validator.IvyScriptMacroValidator;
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

public class IvyMacroScriptEditor extends IvyScriptEditor 
{
  /**
   * Start and end markers put around every statement this editor produces for a drop.
   */
  private static final String MACRO_START_TAG = "<%=";
  private static final String MACRO_END_TAG = "%>";
  
  public IvyMacroScriptEditor(
          Composite parent,
          IWorkbenchPartSite partSite, IIvyScriptEditorModel model,
          IIvyScriptEditorStyle editorstyle,
          IvyScriptEditorMacroModus modus,
          List<IIvyScriptBrowserActionProvider> browserActionProviders) 
  {
    super(parent, partSite, model, editorstyle, modus, browserActionProviders);
    // Runs after super, because initNormalEditorFont reads the text widget of fSourceViewer, which
    // must exist by then.
    this.initNormalEditorFont();
    this.withTabTraverser();
  }

  private void initNormalEditorFont()
  {
    this.fSourceViewer.getTextWidget().setFont(getDefaultTextFont());
  }

  @Override
  protected void createDocumentWithPartitioner() 
  {
    this.fDocument = new Document();    
    // The listener is attached before the partitioner and viewer are set up, so it sees every
    // later change.
    this.fDocument.addDocumentListener(new IDocumentListener()
    {
      private int fOldPosition;
      private String oldText;
      
      @Override
      public void documentAboutToBeChanged(DocumentEvent event) 
      {
        // Records the text and caret before the edit. The length change and the pruning in
        // documentChanged are measured against these values.
        fOldDocument = fDocument;
        oldText = fOldDocument.get();
        fOldPosition = fSourceViewer.getTextWidget().getCaretOffset();
      }

      @Override
      public void documentChanged(DocumentEvent event) 
      {
        //Umgebungsinformationen 
        String currentDocument = fDocument.get();  
        // Signed length change: old text of 10 characters that becomes 13 gives 3, and deleting
        // two characters gives -2.
        int newLength = currentDocument.length() - oldText.length();
        int documentPosition = fSourceViewer.getTextWidget().getCaretOffset();
        //Wenn Methodenparametertabhopper vorhanden liegt rechts neben der alten Caretposition
        // und dieser ist new, d.h. er wurde soeben neu erstellt, so wird dieser auf nicht
        // new gesetzt.
        // Liegt rechts neben der alten Caretposition kein Methodenparametertabhopper mehr und 
        // dieser ist nicht new, so muss dieser geloescht werden
        for (int i = 0; i < fMethodsParameterTabHoppers.size(); i++)
        {
          MethodsParameterTabHopper methodsParameterTabHopper = fMethodsParameterTabHoppers.get(i);
          // Removes a hopper once the old caret lies outside its parameter region plus one, unless
          // the hopper was created by this very edit. A hopper made in this change only loses its
          // new flag, so it survives until the next change.
          if (!methodsParameterTabHopper.insideParameterRegionPlusOne(fOldPosition) && !methodsParameterTabHopper.getNew())
          {
            if (methodsParameterTabHopper.getParent() != null)
            {
              methodsParameterTabHopper.getParent().setChild(null);
            }
            // The parent's child link is cleared first so the parent does not keep a removed
            // hopper. The i-- keeps the index on the element that shifted into slot i.
            fMethodsParameterTabHoppers.remove(i);
            i--;
          }
          else if (methodsParameterTabHopper.getNew())
          {
            methodsParameterTabHopper.setNew(false);
          }
        }
        //Ermmitteln, ob der Satz durch den dokumentChanged betroffen ist
        if (fMethodsParameterTabHoppers.size() > 0)
        {
          MethodsParameterTabHopper hopper = fMethodsParameterTabHoppers.get(0);
          // Only the first hopper is passed in; hoppers further down are reached through its child
          // chain.
          this.updateHopper(hopper, documentPosition, newLength, fOldPosition);
        }
        //Validierung verzoegert anstossen
        scheduleValidation(1000);
      }
      
      // Walks down a hopper chain and applies the length change to the parameter selection of the
      // deepest hopper whose parameter holds the caret. It returns false when the caret lies in no
      // parameter of this hopper (number -1), and the caller then updates its own selection
      // instead. If a child exists but belongs to another parameter, nothing changes and true is
      // still returned.
      private boolean updateHopper(MethodsParameterTabHopper hopper, int documentPosition, int newLength, int oldPosition)
      {
        //Beim letzten Hopper zaehlt die aktuelle Caretposition, sonst die alte Caretposition
        int numberOfParameter;
        // The hopper that is last in the list uses the caret after the change; every other hopper
        // uses the caret before it.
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
    // The scanner marks the single content type "__ivyscript_macro". The partitioner is connected
    // before it is set on the document, and the document then goes to the viewer together with the
    // annotation model.
    IDocumentPartitioner partitioner = new FastPartitioner(new IvyMacroScriptPartitionScanner(), new String[] {"__ivyscript_macro"});
    partitioner.connect(this.fDocument);
    this.fDocument.setDocumentPartitioner(partitioner);
    this.fSourceViewer.setDocument(this.fDocument, this.fAnnotationModel);
  }
  
  @Override
  protected IvyScriptSourceViewerConfiguration createSourceViewerConfiguration(SharedTextColors cm, IvyScriptSyntaxColoring coloring,
  	IIvyProject project, List<IVariable> variableHandler, List<MethodsParameterTabHopper> parameterHandler)
  {
    // Both factory overloads pass the editor mode and the given hopper list into the macro
    // configuration; only the project or engine argument differs.
    return new IvyMacroScriptSourceViewerConfiguration(cm, coloring, project, variableHandler, fIvyScriptEditorModus, parameterHandler);
  }

  @Override
  protected IvyScriptSourceViewerConfiguration createSourceViewerConfiguration(SharedTextColors cm, IvyScriptSyntaxColoring coloring, 
		  IIvyScriptEngine engine, List<IVariable> variableHandler, List<MethodsParameterTabHopper> methodsParameterTabHandler)
  {
    return new IvyMacroScriptSourceViewerConfiguration(cm, coloring, engine, variableHandler, fIvyScriptEditorModus, methodsParameterTabHandler);
  }

  @Override
  public boolean isMacroMode() 
  {
    return true;
  }

  @Override
  public IValidator createMatchingValidator(IIvyScriptEngine engine, IIvyScriptContext context, IIvyClass<?> requiredReturnType)
  {
    // The required return type is not used; the macro validator only gets the engine and the
    // context.
    return new IvyScriptMacroValidator(engine, context);
  }

  @Override
  protected String getDroppableCmsStatement(String droppedCmsUri, boolean isImage)
  {
    String ivyScript = null;
    if (isImage)
    {      
      // Example: an image URI /a/logo gives ivy.cms.cr("/a/logo"). Non-image drops use the
      // statement from the superclass.
      ivyScript = new StringBuilder().append("ivy.cms.cr(\"").append(droppedCmsUri).append("\")").toString();
    }
    else
    {
      ivyScript = super.getDroppableCmsStatement(droppedCmsUri, isImage);
    }
    // Both cases are wrapped in macro tags, for example <%=ivy.cms.cr("/a/logo")%>.
    return new StringBuilder().append(MACRO_START_TAG).append(ivyScript).append(MACRO_END_TAG).toString();
  }
}
