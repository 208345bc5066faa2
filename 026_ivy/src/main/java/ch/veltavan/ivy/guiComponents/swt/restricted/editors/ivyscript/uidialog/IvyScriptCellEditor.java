package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.uidialog;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditorBuilder;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorMacroModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorStandardModus;
import ch.veltavan.ivy.ui.script.model.IIvyScriptEditorModel;
import ch.veltavan.ivy.ui.script.model.IvyScriptEditorModel;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Cell editor for script based properties values.
 */
public class IvyScriptCellEditor extends CellEditor
{
  /**
   * CellEditor use IvyScriptEditor.<br>
   *
   * @see IvyScriptEditor
   */
  private IvyScriptEditor editor;
  /**
   * Composite holding the editor.
   */
  private Composite parentComposite;
  /**
   * <br>
   * This will be initialized in the constructor and is never null.
   * The editor uses this model.
   */
  protected final IIvyScriptEditorModel scriptModel;
  /**
   * modus, can contains {@link IvyScriptEditorStandardModus IvyScriptEditorStandardModus} or
   * {@link IvyScriptEditorMacroModus IvyScriptEditorMacroModus} or other extensions
   */
  private final IIvyScriptEditorModus modus;
  /**
   * Applied in createEditor, which runs at create time, so a modifier set after the control exists
   * has no effect.
   */
  private Consumer<IvyScriptEditorBuilder> cellEditorModifier;
  /**
   * May be set before or after the control exists. Each call after creation adds one more listener
   * to the text widget.
   */
  private boolean blockReturnKey;

  /**
   * Type of editor to display in cell
   */
  private final IvyScriptEditorBuilder.EditorType editorType;

  /**
   * Default, no dedicated model is necessary.
   */
  public IvyScriptCellEditor(IIvyScriptEditorModel model)
  {
    this(model, IvyScriptEditorStandardModus.EXPRESSION_HTML);
  }

  /**
   * Ctor.
   * @param model script model, a default one is used if null
   * @param editorType type of editor to display in cell
   */
  public IvyScriptCellEditor(IvyScriptEditorModel model, IvyScriptEditorBuilder.EditorType editorType)
  {
    this(model, editorType == IvyScriptEditorBuilder.EditorType.MACRO ? IvyScriptEditorMacroModus.HTML
            : IvyScriptEditorStandardModus.EXPRESSION_HTML, editorType);
  }

  /**
   * Default, no dedicated model is necessary. Standard editor type is script.
   */
  public IvyScriptCellEditor(IIvyScriptEditorModel model, IIvyScriptEditorModus modus)
  {
    this(model, modus, IvyScriptEditorBuilder.EditorType.SCRIPT);
  }

  /**
   * @param model script model, a default one is used if null
   * @param modus contains {@link IvyScriptEditorStandardModus IvyScriptEditorStandardModus} or
   * {@link IvyScriptEditorMacroModus IvyScriptEditorMacroModus}
   * @param editorType type of editor to display in cell
   */
  public IvyScriptCellEditor(IIvyScriptEditorModel model, IIvyScriptEditorModus modus, IvyScriptEditorBuilder.EditorType editorType)
  {
    this.modus = modus;
    this.editorType = editorType;
    // A null model is replaced by a fresh default, so scriptModel is never null.
    if (model == null)
    {
      scriptModel = new IvyScriptEditorModel();
    }
    else
    {
      scriptModel = model;
    }
  }

  /**
   * created editor on given parent composite
   * @param parent
   * @return this instance - handy for fluent api
   */
  public IvyScriptCellEditor toEditor(Composite parent) {
    create(parent);
    return this;
  }

  /**
   * The return key of the keyboard will be ignored in expression modus while
   * the content assist popup is not visible
   * @return this instance - handy for fluent api
   */
  public IvyScriptCellEditor withBlockedReturnKey() {
    blockReturnKey = true;
    if (editor != null) {
      installReturnKeyBlockerOn(editor);
    }
    return this;
  }

  private void installReturnKeyBlockerOn(IvyScriptEditor ed) {
      ed.getSourceViewer().getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {

        @Override
        public void verifyKey(VerifyEvent event) {
          // Enter is swallowed only in expression modus and only while no proposal popup is shown,
          // so Enter can still accept a proposal. Both '\n' and '\r' are checked.
          if (modus.isExpression() && !ed.isContentAssistantPopUpVisible() && ('\n' == event.character || '\r' == event.character)) {
            event.doit = false;
          }
        }
      });
  }

  /**
   * Enables modification of the script editor
   * @param modifier the modifier for the used {@link IvyScriptEditorBuilder}
   * @return this instance - handy for fluent api
   */
  public IvyScriptCellEditor withCellEditorModifier(Consumer<IvyScriptEditorBuilder> modifier) {
    this.cellEditorModifier = modifier;
    return this;
  }
  
  @Override
  protected boolean isCorrect(Object value)
  {
    // Always reports the value as correct, so the validator set in createControl never stops a
    // value from being applied.
    return true;
  }

  @Override
  protected Control createControl(Composite parent)
  {
    // The wrapper has zero margins and spacing so the editor fills the cell exactly.
    parentComposite = new Composite(parent, SWT.NONE);

    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    parentComposite.setLayout(gridLayout);

    editor = createEditor(parentComposite);
    editor.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    editor.addKeyListenerToStyledText(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e)
      {
        // ESC ends editing through deactivate() without firing apply.
        if (SWT.ESC == e.keyCode)
        {
          deactivate();
        }
      }
    });

    // While the proposal popup is visible, Return must pick the proposal instead of ending the
    // cell edit.
    final TraverseListener traverseListenerEatContentAssistTraverseEnd = new TraverseListener() {
      @Override
      public void keyTraversed(TraverseEvent e)
      {
        if (e.detail == SWT.TRAVERSE_RETURN)
        {
          e.doit = !editor.isContentAssistantPopUpVisible();
        }
      }
    };

    StyledText textWidget = editor.getSourceViewer().getTextWidget();
    textWidget.addTraverseListener(traverseListenerEatContentAssistTraverseEnd);

    editor.addFocusListenerToStyledText(new FocusAdapter(){
      @Override
      public void focusLost(FocusEvent e)
      {
        // Focus moving into a modal dialog opened by the editor, or into the proposal popup, must
        // not end editing.
        if ( !editor.isOpenModalDialog() && !editor.isContentAssistantPopUpVisible()){
          IvyScriptCellEditor.this.focusLost();
        }
      }
      @Override
      public void focusGained(FocusEvent e)
      {
        // Clears the flag once focus returns from the dialog, so the next real focus loss ends
        // editing again.
        if (editor.isOpenModalDialog())
       {
          editor.setOpenModalDialog(false);
       }
      }
    });

    // Covers withBlockedReturnKey being called before the control existed.
    if (blockReturnKey) {
      installReturnKeyBlockerOn(editor);
    }

    // Wraps the editor's own validator so JFace can query it as an ICellEditorValidator.
    setValidator(new IvyScriptCellEditorValidator(editor.getValidator()));

    return parentComposite;
  }

  /**Creates the script editor, subclasses may override this.
   * @param parent
   * @return the created editor
   */
  protected IvyScriptEditor createEditor(Composite parent){
    IvyScriptEditorBuilder defaultEditor = IvyScriptEditor
        .create(parent)
        .partSite(EclipseUiUtil.getActiveWorkbenchPartSite())
        .model(scriptModel)
        .styleSmallSingleMultiLine()
        .modeExpression();

    // MACRO requires the modus to be an IvyScriptEditorMacroModus, and any other type requires an
    // IvyScriptEditorStandardModus. Otherwise the cast throws ClassCastException.
    if (editorType == IvyScriptEditorBuilder.EditorType.MACRO) {
      defaultEditor = defaultEditor.macroModus((IvyScriptEditorMacroModus)this.modus);
    } else {
      defaultEditor = defaultEditor.scriptModus((IvyScriptEditorStandardModus)this.modus);
    }

    // The modifier runs last, so it can override any default set on the builder above.
    if (cellEditorModifier != null) {
      cellEditorModifier.accept(defaultEditor);
    }

    return defaultEditor.toScriptEditor();
  }

  @Override
  protected void doSetValue(Object value)
  {
    // Non-String values, including null, are shown as empty text.
    String textToSet = ""; //$NON-NLS-1$

    if (value instanceof String)
    {
      String localString = (String) value;
      textToSet = localString;
    }
    else
    {
      textToSet = ""; //$NON-NLS-1$
    }
    // editor exists only after createControl, so setting or getting a value before create(parent)
    // fails.
    assert editor != null : "Field fEditor must not be null"; //$NON-NLS-1$

    editor.setText(textToSet);
  }

  @Override
  protected Object doGetValue()
  {
    assert editor != null : "Field fEditor must not be null"; //$NON-NLS-1$
    return editor.getDocument().get();
  }

  @Override
  protected void doSetFocus()
  {
    parentComposite.setFocus();
  }

  @Override
  protected void focusLost()
  {
    // The popup check is repeated here because JFace may call focusLost directly, not only through
    // the listener above.
    if (!editor.isContentAssistantPopUpVisible())
    {
      super.focusLost();
    }
  }

  /**
   * fires the ValueChangeEvent.
   */
  public void applyEditorValue()
  {
    // Makes the protected apply notification callable from outside.
    super.fireApplyEditorValue();
  }

  /**
   * Access the currently used ivyScriptEditor.
   * @return
   * used ivyScriptEditor
   */
  public IvyScriptEditor getEditor()
  {
    return editor;
  }

}
