/*
 * Builds a collapsible Eclipse Forms section whose client is a grid-laid panel, and gives
 * subclasses helpers that add label and text rows to that panel. The constructor makes a
 * FormToolkit on the parent's display, then the section, then the panel. Each helper places a
 * label in the first column and lets its text span the remaining numColumns - 1 columns, so with
 * numColumns 2 every call fills exactly one row.
 */
package ch.veltavan.ivy.designer.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * <p>
 * Abstract base class for editor sections.
 * </p>
 */
public abstract class AbstractSection {
  protected Section section;
  protected Composite panel;
  protected FormToolkit formToolkit;
  private final int numColumns;

  protected AbstractSection(Composite parent, String title, int numColumns) {
    this(parent, title, numColumns, ExpandableComposite.EXPANDED);
  }

  protected AbstractSection(Composite parent, String title, int numColumns, int styles) {
    // Stored before createPanel runs, because the panel's GridLayout and every helper's
    // horizontalSpan read it.
    this.numColumns = numColumns;
    this.formToolkit = new FormToolkit(parent.getDisplay());
    // The section always gets a twistie toggle, and with the default EXPANDED style it starts
    // open.
    createSection(parent, title, ExpandableComposite.TWISTIE | styles);
    createPanel(section);
  }

  private void createSection(Composite parent, String title, int styles) {
    this.section = formToolkit.createSection(parent, ExpandableComposite.TWISTIE | styles);
    this.section.setText(title);
  }

  private void createPanel(Composite parent) {
    this.panel = formToolkit.createComposite(parent);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = numColumns;
    gridLayout.horizontalSpacing = 5;
    gridLayout.verticalSpacing = 5;
    if (parent == this.section) {
      gridLayout.marginHeight = 6;
      gridLayout.marginWidth = 6;
    }
    else {
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
    }

    panel.setLayout(gridLayout);
    formToolkit.paintBordersFor(panel);
    // Makes the panel the section's client, the content that is shown or hidden when the twistie
    // is toggled.
    section.setClient(panel);
  }

  public void setLayoutData(GridData gridData) {
    this.section.setLayoutData(gridData);
  }

  protected Text createLabelAndText(String label) {
    return createLabelAndText(label, SWT.SINGLE);
  }
  
  protected Text createLabelAndPassword(String label) {
	  return createLabelAndText(label, SWT.SINGLE |  SWT.PASSWORD);
  }

  protected Text createLabelAndText(String label, int style) {
    formToolkit.createLabel(panel, label);
    Text text = formToolkit.createText(panel, null, style);
    GridData gridData = new GridData();
    gridData.horizontalSpan = numColumns - 1;
    gridData.verticalAlignment = GridData.CENTER;
    gridData.horizontalAlignment = SWT.FILL;
    gridData.grabExcessHorizontalSpace = true;
    text.setLayoutData(gridData);
    return text;
  }

  protected Text createLabelAndMultiLineText(String labelText) {
    Label label = formToolkit.createLabel(panel, labelText);
    // Top-left alignment keeps the label level with the first line of the taller text rather than
    // centred beside it.
    label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
    return createMultiLineText();
  }

  protected Text createMultiLineText() {
    Text text = formToolkit.createText(panel, null, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    // In a multi-line SWT Text, Tab is normally typed as a character; setting doit lets Tab move
    // focus to the next control instead.
    text.addTraverseListener(event -> {
      if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
        event.doit = true;
      }
    });
    GridData gridData = new GridData();
    gridData.horizontalSpan = numColumns - 1;
    gridData.verticalAlignment = GridData.CENTER;
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = SWT.FILL;
    // Keeps a fixed 70-pixel height, and unlike createLabelAndText it does not grab excess
    // horizontal space.
    gridData.heightHint = 70;
    text.setLayoutData(gridData);
    return text;
  }
}
