/*
 * Shows an Eclipse view holding one bottom-aligned tab folder with a Name tab and an Output tab;
 * both tabs carry labels but no controls.
 */
package ch.veltavan.ivy.designer.process.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ProcessElementInscriptionView extends ViewPart {
    public static final String ID = "ch.veltavan.ivy.designer.process.ui.processElementInscriptionView";

    private CTabFolder tabFolder;

    @Override
    public void createPartControl(Composite parent) {
      tabFolder = new CTabFolder(parent, SWT.BOTTOM);

      CTabItem nameTab = new CTabItem(tabFolder, SWT.NONE);
      nameTab.setText("Name");

      CTabItem outTab = new CTabItem(tabFolder, SWT.NONE);
      outTab.setText("Output");
    }

    @Override
    public void setFocus() {
      // Needs createPartControl to have run first, because the folder is created there.
      tabFolder.setFocus();
    }
}
