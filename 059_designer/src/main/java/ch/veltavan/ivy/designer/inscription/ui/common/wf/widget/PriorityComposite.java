/*
 * Lets the user pick a workflow priority either from fixed values or as an integer script. A
 * read-only combo lists one expression for each WorkflowPriority value, plus an empty expression
 * labelled "<Script>". A single-line script editor beside the combo is shown only while the
 * selected expression is not a plain integer. Typing in the editor replaces the combo selection
 * with the typed expression, and the Binder ties the combo to the UiModel and feeds the editor
 * only non-integer expressions.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.widget;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvyScriptEditorModelBinder;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.swt.SwtComboModelBinder;
import ch.veltavan.ui.model.swt.SwtValueControlBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PriorityComposite extends Composite
{
  public final ComboViewer priority;
  public final IvyScriptEditor editor;

  /**
   * Drives both widgets from one UiModel: the combo binder carries the selected expression, while
   * the script editor model only reads from it.
   */
  public static class Binder extends SwtValueControlBinder<Binder, UiModel, PriorityComposite>
  {
    private SwtComboModelBinder.SwtComboBinder<IvyScriptExpression> prioCmbBinder;
    private IvyScriptEditorModelBinder.IvyScriptEditorBinder scriptEditorBinder;

    public Binder(UiModel model)
    {
      super(model);
    }

    @Override
    public Binder to(PriorityComposite c)
    {
      prioCmbBinder = new SwtComboModelBinder<>(model).to(c.priority);
      // The editor gets the raw expression only when it is script, so a stored "5" yields "" while
      // "prio + 1" is shown as is. The setter is empty because edits reach the model through the
      // document listener in the constructor, which changes the combo selection.
      var scriptModel = new UiScriptEditorModel(() -> {
        var isScript = isScriptable(model.getSelection().getRawExpression());
        return isScript ? model.getSelection().getRawExpression() : "";
      }, script -> {}, model.scriptModel)
              .withVisibility(() -> showEditor(c))
              .dependsOnValueOf(model)
              .withEnabler(() -> model.isEnabled());
      scriptEditorBinder = new IvyScriptEditorModelBinder(scriptModel).to(c.editor);
      return this;
    }

    /**
     * Decides visibility from the combo's current selection rather than from the model, using the
     * selected expression's string form; the combo must have a selection, since its first element
     * is dereferenced.
     */
    private static boolean showEditor(PriorityComposite c)
    {
      var firstElement = (IvyScriptExpression)EclipseSelectionUtil.getFirstElement(c.priority.getSelection());
      return isScriptable(firstElement.toString());
    }

    @Override
    protected void updateUiFromModel()
    {
      prioCmbBinder.updateUiFromModel();
      scriptEditorBinder.updateUiFromModel();
    }

    @Override
    protected void validationChanged()
    {
      prioCmbBinder.validationChanged();
    }

  }

  public static class UiModel extends UiComboModel<IvyScriptExpression>
  {
    public final IvyScriptInscriptionModel scriptModel;

    public UiModel(Supplier<IvyScriptExpression> get, Consumer<IvyScriptExpression> set, IvyScriptInscriptionModel editorModel)
    {
      // Falls back to NORMAL, stored as the decimal text of its int value, the same form
      // getComboValues builds for the fixed entries.
      super(get, set, new IvyScriptExpression(String.valueOf(WorkflowPriority.NORMAL.intValue())));
      // Scripts must evaluate to an Integer, matching the int values behind the fixed entries.
      this.scriptModel = editorModel.setRequiredReturnType(IIvyScriptClassRepository::getIntegerClass);
    }
  }

  public PriorityComposite(Composite parent, int style)
  {
    super(parent, style);
    var grid = new GridLayout(2, false);
    grid.marginWidth = 0;
    grid.marginHeight = 0;
    setLayout(grid);

    // The editor is built first because the combo viewer receives it; moveBelow then restores
    // combo-then-editor order, so the combo sits in the left column of the two-column grid.
    this.editor = createPriorityEditor();
    priority = createPriorityComboViewer();
    editor.getControl().moveBelow(priority.getCombo());
    var comboGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    priority.getCombo().setLayoutData(comboGridData);
    priority.setContentProvider(ArrayContentProvider.getInstance());
    priority.setInput(new ArrayList<>(getComboValues()));
    priority.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element)
      {
        // The empty last entry lands here too, since parseInt rejects "", so it reads "<Script>";
        // fixed entries map back through WorkflowPriority.valueOf, e.g. NORMAL becomes "Normal".
        if (element instanceof IvyScriptExpression expression && isScriptable(expression.getRawExpression()))
        {
          return "<Script>";
        }
        return StringUtils.capitalize(WorkflowPriority.valueOf(Integer.parseInt(element.toString())).name().toLowerCase());
      }
    });
    editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    // propagate editor change to priority combo binder (view->model)
    editor.getDocument().addDocumentListener(new IDocumentListener() {
      @Override
      public void documentChanged(DocumentEvent event)
      {
        // Every edit, including one that empties the editor, selects a new expression holding the
        // whole document text; an empty text gives an expression labelled "<Script>".
        var script = event.getDocument().get();
        priority.setSelection(new StructuredSelection(new IvyScriptExpression(script)));
      }

      @Override
      public void documentAboutToBeChanged(DocumentEvent event) {}
    });
    // an empty editor does not accept a plain number as first input
    editor.getSourceViewer().getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {
      @Override
      public void verifyKey(VerifyEvent e)
      {
        // A single digit parses as an integer and is rejected, while a letter passes; once the
        // document is non-empty, digits are accepted, so "a1" can be typed but "1" cannot start
        // the text.
        var scriptable = isScriptable(String.valueOf(e.character));
        if (editor.getDocument().get().isEmpty() && !scriptable)
        {
          e.doit = false;
        }
      }
    });
  }

  private ComboViewer createPriorityComboViewer()
  {
    return new PriorityComboViewer(PriorityComposite.this, SWT.READ_ONLY, editor);
  }

  private IvyScriptEditor createPriorityEditor()
  {
    var priorityScriptEditor = IvyInscriptionScript.createScript(this)
        .styleSingleLine()
        .validation(true)
        .toScriptEditor();

    // Offers the four priority constants as fully qualified intValue() calls, so each completion
    // is an integer expression that meets the required Integer return type.
    ScriptRecommender.addFavouriteProposals(priorityScriptEditor,
        WorkflowPriority.class.getCanonicalName() + ".EXCEPTION.intValue()",
        WorkflowPriority.class.getCanonicalName() + ".HIGH.intValue()",
        WorkflowPriority.class.getCanonicalName() + ".NORMAL.intValue()",
        WorkflowPriority.class.getCanonicalName() + ".LOW.intValue()");

    return priorityScriptEditor;
  }

  /**
   * Returns one expression per WorkflowPriority value in enum order, then an empty expression as
   * the last entry, which stands for a script.
   */
  private static List<IvyScriptExpression> getComboValues()
  {
    List<IvyScriptExpression> comboValues = Arrays.stream(WorkflowPriority.values()).
        map(prio -> new IvyScriptExpression(Integer.toString(prio.intValue()))).
        collect(Collectors.toList());
    comboValues.add(new IvyScriptExpression(""));
    return comboValues;
  }

  /**
   * True for any text Integer.parseInt rejects, including "", null and " 3" with a space; "3" and
   * "+3" give false, and "prio + 1" gives true.
   */
  static boolean isScriptable(String rawExpression)
  {
    try
    {
      Integer.parseInt(rawExpression);
      return false;
    }
    catch(NumberFormatException ex)
    {
      // ignore;
    }
    return true;
  }

}
