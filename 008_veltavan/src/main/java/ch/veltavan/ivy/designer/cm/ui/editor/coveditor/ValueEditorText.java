/*
 * Edits a string content value in a multi-line text field and reports edits as dirty-state events.
 * load reads the value's string into the field and keeps a normalized copy as the baseline. Every
 * modification normalizes the field text and, if it differs from the baseline, notifies the
 * registered listeners with the value's locale and CHANGED. save writes the field text back to a
 * given value, and updateReference swaps the value that the locale is read from without reloading
 * the text.
 */
package ch.veltavan.ivy.designer.cm.ui.editor.coveditor;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.internal.store.string.StringStoreValueCache;
import ch.veltavan.ivy.designer.cm.ui.editor.DirtyStateChangedEvent;
import ch.veltavan.ivy.designer.cm.ui.editor.IDirtyStateChangedListener;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

class ValueEditorText implements CovEditor
{

  private ContentObjectValue contentObjectValue;

  private final EditorUi ui;

  public ValueEditorText(Composite parent, FormToolkit toolkit)
  {
    this.ui = new EditorUi(parent, toolkit, this);
  }

  @Override
  public Composite ui()
  {
    return this.ui;
  }

  @Override
  public void load(ContentObjectValue cov)
  {
    this.contentObjectValue = cov;
    final String content = cov.read().string();
    this.setEditorContent(content);
    this.ui.layout(true, true);
  }

  @Override
  public void save(ContentObjectValue cov)
  {
    // The field text is written as it stands, without the normalization used for the dirty check.
    cov.write().string(this.ui.editor.getText());
  }

  private static class EditorUi extends Composite
  {
    private Text editor;
    private String initValue;

    private final ValueEditorText valueEditor;
    /**
     * Listeners are notified in registration order; addDirtyStateChangedListener ignores
     * duplicates.
     */
    private final List<IDirtyStateChangedListener> dirtyStateChangedListeners = new ArrayList<>();

    private EditorUi(Composite parent, FormToolkit toolkit, ValueEditorText valueEditor)
    {
      super(parent, SWT.NONE);
      this.valueEditor = valueEditor;
      toolkit.adapt(this);
      this.setLayout(new FillLayout());

      this.createEditorControl(this, toolkit);
    }

    private void createEditorControl(Composite parent, FormToolkit toolkit)
    {
      Composite editorControl = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout(1, true);
      layout.marginWidth = 0;
      editorControl.setLayout(layout);

      this.editor = toolkit.createText(editorControl, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
      toolkit.paintBordersFor(editorControl);
      GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
      GC gc = new GC(editor);
      // Sizes the field to ten text lines plus 6 pixels and about 40 average characters wide; for
      // example, a 15-pixel line height gives a height hint of 156.
      layoutData.heightHint = (gc.getFontMetrics().getHeight() * 10) + 6;
      long with = Math.round(gc.getFontMetrics().getAverageCharacterWidth() * 40);
      layoutData.widthHint = (int) with;
      // The GC holds a native resource, so it is disposed as soon as the metrics have been read.
      gc.dispose();

      this.editor.setLayoutData(layoutData);
      editor.addModifyListener(e -> {
        String uiValue = StringStoreValueCache.normalizeString(editor.getText());
        // Both sides are normalized, so differences that normalizeString removes do not count as
        // edits, and an edit that restores the baseline sends no event.
        boolean modified = !uiValue.equals(initValue);
        if (modified)
        {
          // The locale comes from the current value reference, so it follows updateReference.
          Locale language = valueEditor.contentObjectValue.locale();
          this.dirtyStateChanged(new DirtyStateChangedEvent(language, ModificationKind.CHANGED));
        }
      });
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ch.veltavan.ivy.designer.help.CovEditorText");
    }

    private void dirtyStateChanged(DirtyStateChangedEvent event)
    {
      for (IDirtyStateChangedListener listener : this.dirtyStateChangedListeners)
      {
        listener.stateChanged(event);
      }
    }

    private void addDirtyStateChangedListener(IDirtyStateChangedListener dirtyStateChangedListener)
    {
      if (!this.dirtyStateChangedListeners.contains(dirtyStateChangedListener))
      {
        this.dirtyStateChangedListeners.add(dirtyStateChangedListener);
      }
    }
  }

  private void setEditorContent(String content)
  {
    // Null content is shown as an empty text.
    String defaultString = StringUtils.defaultString(content);

    // The stored baseline is normalized but is compared here with the raw content; it is replaced
    // when they differ or when no baseline exists yet, and null content gives a baseline of the
    // normalized empty text.
    if (ui.initValue == null || !ui.initValue.equals(content))
    {
      ui.initValue = StringStoreValueCache.normalizeString(defaultString);
    }

    // setText fires the modify listener; because the baseline was set first from the same text, a
    // plain load normally reports no change.
    ui.editor.setText(defaultString);
    // For an immutable project the field is made read-only.
    if (CmsHelper.isProjectImmutable(this.contentObjectValue))
    {
      ui.editor.setEditable(false);
    }
  }

  @Override
  public void updateReference(ContentObjectValue newValueReference)
  {
    this.contentObjectValue = newValueReference;
  }

  @Override
  public void addDirtyStateChangedListener(IDirtyStateChangedListener dirtyStateChangedListener)
  {
    this.ui.addDirtyStateChangedListener(dirtyStateChangedListener);
  }

}
