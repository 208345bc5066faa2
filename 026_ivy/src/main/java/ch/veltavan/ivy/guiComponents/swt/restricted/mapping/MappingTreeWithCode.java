/*
 * Stacks a filtered mapping tree above a code-block script editor in a vertical sash, splitting
 * the height 3:1. The same browser action providers go to the standalone editor and, through the
 * builder modifier, to every expression cell editor the table creates.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.mapping;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A mapping tree editor with code editor
 *
 */
public class MappingTreeWithCode extends Composite
{

  public final IvyScriptEditor scriptEditor;
  public final MappingTreeTableWithFilter mappings;

  public MappingTreeWithCode(Composite parent, int style, IIvyScriptBrowserActionProvider... browserActionProviders)
  {
    super(parent, style);
    this.setLayout(new FillLayout());

    SashForm sashForm = new SashForm(this, SWT.VERTICAL);

    mappings = new MappingTreeTableWithFilter(sashForm, SWT.NONE);
    // The modifier is applied each time the table builds an expression cell editor, giving those
    // editors the same actions as the code editor below.
    mappings.table.setScriptEditorModifier(builder -> builder.actions(browserActionProviders));
    mappings.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    this.scriptEditor = IvyScriptEditor
            .create(sashForm)
            .modeCodeBlock()
            .actions(browserActionProviders)
            .toScriptEditor();

    this.scriptEditor.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    // The weights come after both children exist because SashForm needs exactly one weight per
    // child; 3 to 1 gives the tree three quarters of the height.
    sashForm.setWeights(new int[] { 3, 1 });
  }

  @Override
  public FillLayout getLayout()
  {
    // The cast holds as long as no other layout replaces the FillLayout set in the constructor.
    return (FillLayout) super.getLayout();
  }
}
