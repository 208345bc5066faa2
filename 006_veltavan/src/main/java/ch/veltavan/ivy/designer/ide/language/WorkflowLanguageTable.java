/*
 * Three-column table with a language name, an Enabled checkbox and a Default checkbox over
 * WorkflowLanguage items. Checkbox edits go through rule-checking setters that change the items in
 * place. The current default cannot be disabled, only an enabled non-default language can become
 * the default, and choosing a new default clears the flag on every other item. main shows sample
 * data in a test shell.
 */
package ch.veltavan.ivy.designer.ide.language;

import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.TableComposite;

import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Table used to display workflow languages.
 */
public class WorkflowLanguageTable extends TableComposite<WorkflowLanguage>
{
  public WorkflowLanguageTable(Composite parent, int style)
  {
    super(parent, style);
    // The cast picks the private addColumn that takes a label Function, not the inherited one that
    // takes ColumnWeightData.
    addColumn("Language", (Function<WorkflowLanguage, String>) WorkflowLanguage::getDisplayName);
    addCheckboxColumn("Enabled", WorkflowLanguage::isEnabled, this::isWorkflowEnabled);    
    addCheckboxColumn("Default", WorkflowLanguage::isDefault, this::isWorkflowDefault);
  }

  private void isWorkflowEnabled(WorkflowLanguage language, Boolean enabled)
  {
    // Unchecking Enabled on the default language is ignored, so the item keeps its enabled flag.
    if (!enabled && language.isDefault())
    {
      // can't disable a TaskLanguage which is the default language.
      return;
    }
    language.isEnabled(enabled);
  }
	
  private void isWorkflowDefault(WorkflowLanguage language, Boolean dflt)
  {
    // Unchecking Default is ignored too, so the default can only move to another row, never be
    // cleared.
    if (!dflt || !language.isEnabled() || language.isDefault())
    {
      // only an enabled TaskLanguage which is not yet the default can become the default.
      return;
    }

    language.isDefault(dflt);   
    // Rows are matched by locale, and every other row loses its default flag.
    for (WorkflowLanguage other : getItems())
    {
      if (other.getLocale().equals(language.getLocale()))
      {
        continue;
      }
      other.isDefault(false);
    }
    // A full refresh is needed because other rows changed, not only the edited cell.
    viewer.refresh(true);
  }
  
  private void addColumn(String header, Function<WorkflowLanguage, String> labelProvider)
  {
    // Weight 5 with minimum width 100, against weight 1 and minimum 60 for checkbox columns, so
    // the name column gets about five times the spare width.
    addColumn(header, new ColumnWeightData(5, 100, true)).withTextProvider(labelProvider);
  }
  
  private void addCheckboxColumn(String header, Predicate<WorkflowLanguage> getter, BiConsumer<WorkflowLanguage, Boolean> setter)
  {
    // The getter supplies both the checkbox image and the editor's start value. The new value goes
    // to the setter, which may ignore it.
    addColumn(header, new ColumnWeightData(1, 60, true))
    .withCheckBoxImageProvider(getter)
    .withEditingSupport(this::createCheckBoxCellEditor, getter::test, (language, value) -> setter.accept(language, (Boolean)value));
  }
  
  public static void main(String[] args)
  {
    RootTestShell.run(shell ->
    {
      WorkflowLanguageTable table = new WorkflowLanguageTable(shell, SWT.NONE);
      // Sample: English enabled and default, French enabled, German disabled.
      table.setItems(
              List.of(
                      new WorkflowLanguage(Locale.ENGLISH, true, true),
                      new WorkflowLanguage(Locale.FRENCH, true, false),
                      new WorkflowLanguage(Locale.GERMAN, false, false)));
      return table;
    });
  }
}
