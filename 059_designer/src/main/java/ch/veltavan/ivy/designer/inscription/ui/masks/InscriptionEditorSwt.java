/*
 * Builds the SWT skeleton of an inscription editor: a single-column composite without margins,
 * with a header on top and a tab folder filling the remaining space. The header sits on a
 * three-column grid. A bold title spans the first row, an icon spans two rows at the right, and a
 * state label and a read-only text for messages share the second row. The messages take the state
 * label's foreground color and the title's background.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;

public class InscriptionEditorSwt extends Composite
{
  public final InscriptionHeader header;
  public final TabFolder tabs;

  public InscriptionEditorSwt(Composite parent, int style)
  {
    super(parent, style);

    GridLayout inscriptionLayout = new GridLayout(1, false);
    inscriptionLayout.marginHeight = 0;
    inscriptionLayout.verticalSpacing = 0;
    inscriptionLayout.marginWidth = 0;
    inscriptionLayout.horizontalSpacing = 0;
    this.setLayout(inscriptionLayout);

    header = new InscriptionHeader(this, SWT.NONE);
    header.lblMessages.setText("");
    ((GridData)header.lblMessages.getLayoutData()).verticalAlignment = SWT.FILL;
    header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    tabs = new TabFolder(this, SWT.NONE);
    tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
  }

  @Override
  protected void checkSubclass()
  { // Disable the check that prevents subclassing of SWT components
  }

  static class InscriptionHeader extends Composite
  {
    public final Label lblTitle;
    public final Label lblIcon;
    public final Label lblState;
    public final StyledText lblMessages;

    public InscriptionHeader(Composite parent, int style)
    {
      super(parent, style);

      setLayout(new GridLayout(3, false));

      lblTitle = new Label(this, SWT.NONE);
      // Spans two columns so the icon gets the third column.
      lblTitle.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
      FontDescriptor boldDescriptor = FontDescriptor.createFrom(lblTitle.getFont()).setStyle(SWT.BOLD).increaseHeight(2);
      Font boldFont = boldDescriptor.createFont(lblTitle.getDisplay());
      lblTitle.setFont(boldFont);
      // The enlarged bold font is an OS resource created here, so it is disposed with the label.
      lblTitle.addDisposeListener(disposeEvent -> boldFont.dispose());

      lblIcon = new Label(this, SWT.NONE);
      // Spans two rows, so the state label and the messages form row two to its left.
      lblIcon.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 2));
      lblIcon.setText("Icon");

      lblState = new Label(this, SWT.NONE);
      GridData stateGrid = new GridData(SWT.LEFT, SWT.TOP, false, false);
      // The state column stays 16 pixels wide.
      stateGrid.widthHint = 16;
      lblState.setLayoutData(stateGrid);

      lblMessages = new StyledText(this, SWT.NONE);
      GridData msgGrid = new GridData(SWT.FILL, SWT.TOP, false, true);
      msgGrid.heightHint = 32;
      lblMessages.setLayoutData(msgGrid);
      // No caret, so the text reads like a label.
      lblMessages.setCaret(null);

      // On each title paint, the header and messages take the title's painted background so the
      // header looks like one surface.
      lblTitle.addPaintListener(event -> {
        lblMessages.setBackground(event.gc.getBackground());
        setBackground(event.gc.getBackground());
      });

      lblMessages.addModifyListener(new ModifyListener()
      {
        @Override
        public void modifyText(ModifyEvent e)
        {
          // Every text change restyles all of the text in lblState's foreground color, so a color
          // set on the state label before the text changes shows up in the messages.
          lblMessages.setStyleRange(new StyleRange(0, lblMessages.getCharCount(), lblState.getForeground(), lblMessages.getBackground()));
        }
      });
      // Placeholder text; the InscriptionEditorSwt constructor overwrites it with "".
      lblMessages.setText("messages");
      lblMessages.setEditable(false);
    }
  };
}
