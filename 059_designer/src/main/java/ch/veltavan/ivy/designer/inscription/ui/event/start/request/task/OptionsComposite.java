/*
 * A composite with a two-column grid holding a "Persist task" label and an "On creation" checkbox.
 * Both fields are public so OptionsModel can bind the checkbox and TaskTabRequestStartComposite
 * can size the label together with the task header.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request.task;

import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class OptionsComposite extends Composite
{
    public final Button persistTask;
    public final Label persistTaskLabel;

    public OptionsComposite(Composite parent, int style)
    {
        super(parent, style);
        setLayout(new GridLayout(2, false));

        persistTaskLabel = new Label(this, SWT.NONE);
        GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        persistTaskLabel.setLayoutData(layoutData);
        persistTaskLabel.setText("Persist task");
        // The tooltip matches OptionsModel, which enables the checkbox only while the element's
        // permissions are limited to workflow users.
        persistTaskLabel.setToolTipText("Only works if anonymous users are not allowed");

        persistTask = new Button(this, SWT.CHECK);
        persistTask.setText("On creation");
        // The checkbox fills and grabs the horizontal space, so the label keeps its natural width.
        persistTask.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    public static void main(String[] args)
    {
        RootTestShell.run(shell -> new OptionsComposite(shell, SWT.NONE));
    }
}
