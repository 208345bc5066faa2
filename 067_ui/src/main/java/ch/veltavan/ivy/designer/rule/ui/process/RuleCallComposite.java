/*
 * Builds the SWT form for a rule call. It is a scrollable panel holding a namespace combo, a
 * toolbar button for creating a rule file, and a single-line script editor for the data object.
 * The three widgets are kept as package-visible final fields so that RuleCallTab can bind them to
 * its model after construction. The composite adds no behaviour of its own beyond freeing the
 * button image. A main method shows the form in a test shell on its own.
 */
package ch.veltavan.ivy.designer.rule.ui.process;

import ch.veltavan.ivy.designer.ide.actions.AttributeBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

public class RuleCallComposite extends SharedScrolledComposite
{
  /**
   * Each of these is assigned once in the constructor and left package-private so the tab can bind
   * it.
   */
  final ComboViewer namespaceCombo;
  final IvyScriptEditor dataObject;
  final ToolItem createButton;

  public RuleCallComposite(Composite parent)
  {
    super(parent, SWT.V_SCROLL | SWT.H_SCROLL);
    // Expanding in both directions stretches the content to fill the visible area instead of
    // keeping its preferred size.
    setExpandHorizontal(true);
    setExpandVertical(true);

    var scrollContent = new Composite(this, SWT.NONE);
    scrollContent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    scrollContent.setLayout(new GridLayout(1, true));
    // Without setContent the scrolled composite has nothing to scroll or lay out.
    this.setContent(scrollContent);

    var ruleSelector = new Composite(scrollContent, SWT.NONE);
    // Three columns: the first row is label, combo and toolbar, and the second row is label plus
    // the editor, which spans the remaining two columns.
    var gl_callSelector = new GridLayout(3, false);
    // Zero margin keeps the row flush with the outer panel's edges.
    gl_callSelector.marginWidth = 0;
    ruleSelector.setLayout(gl_callSelector);
    ruleSelector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

    var namespaceLabel = new Label(ruleSelector, SWT.NONE);
    namespaceLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    namespaceLabel.setText("Namespace");

    namespaceCombo = new ComboViewer(ruleSelector, SWT.NONE);
    namespaceCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    var toolBar = new ToolBar(ruleSelector, SWT.HORIZONTAL);
    toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));

    createButton = new ToolItem(toolBar, SWT.NONE);
    // Passing true makes JFace return a default missing-image placeholder instead of null if the
    // file cannot be read, so setImage always gets an image.
    Image newRuleImage = ImageDescriptor.createFromFile(this.getClass(), "/images/new_rule_file_small.png").createImage(true);
    createButton.setImage(newRuleImage);
    // The image is created here and not shared, so it is disposed together with the button to
    // release the OS resource.
    createButton.addDisposeListener(e -> newRuleImage.dispose());
    createButton.setToolTipText("Create a Rule File");

    var dataObjectLabel = new Label(ruleSelector, SWT.NONE);
    dataObjectLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    dataObjectLabel.setText("Data Object");

    // The editor is single-line, in expression mode, and offers the attribute browser action.
    dataObject = IvyScriptEditor.create(ruleSelector)
      .styleSingleLine()
      .modeExpression()
      .actions(new IIvyScriptBrowserActionProvider[] {AttributeBrowserAction.PROVIDER})
      .toScriptEditor();

    // Spans two columns so the editor lines up under both the combo and the toolbar.
    dataObject.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
  }

  public static void main(String[] args)
  {
    // The constructor reference serves as the factory that builds the composite inside the test
    // shell's parent.
    RootTestShell.run(RuleCallComposite::new);

  }
}
