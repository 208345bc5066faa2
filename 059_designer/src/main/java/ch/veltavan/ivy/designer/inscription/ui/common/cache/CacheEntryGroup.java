/*
 * Builds a titled group for one cache level: a description line, a Name script editor, and a
 * Lifetime row with invalidation radios beside a stack holding a fixed-time and a lifetime editor.
 * The editors and radios are package fields so a tab can bind them. Whenever either time editor is
 * shown or hidden, its listener picks the stack's top control from the two editors' current
 * visibility, so the single cell shows the editor that is visible.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.cache;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.process.model.element.activity.value.CacheArtifact.Invalidation;
import ch.veltavan.swt.layout.GridDataBuilder;
import ch.veltavan.swt.radio.RadioGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

class CacheEntryGroup extends Composite
{
  /**
   * Package-visible so DataCacheTab can bind model values to these widgets.
   */
  final IvyScriptEditor nameEditor;
  final RadioGroup invalidationRadios;
  final IvyScriptEditor fixedTimeEditor;
  final IvyScriptEditor lifetimeEditor;

  /**
   * The inner group carries the border, title and grid; this composite only fills its parent with
   * it.
   */
  private final Group group;
  private final StyledText descriptionText;
  private final StackLayout stackLayout;

  CacheEntryGroup(Composite parent, int style)
  {
    // The given style goes to the inner Group, not to this composite.
    super(parent, SWT.NONE);
    setLayout(new FillLayout());

    // create a group with a border and a title
    group = new Group(this, style);
    // Three columns: the description spans all 3, the Name row is a label plus an editor spanning
    // 2, and the Lifetime row is label, radios and the editor stack, 1 cell each.
    group.setLayout(new GridLayout(3, false));

    // label with a description of the group
    descriptionText = new StyledText(group, SWT.NONE);
    descriptionText.setLayoutData(GridDataBuilder.create().horizontalFill().horizontalSpan(3).toGridData());
    // Matches the group's background so the description reads like plain label text.
    descriptionText.setBackground(group.getBackground());

    // the "Name" row
    Label nameLabel = new Label(group, SWT.NONE);
    nameLabel.setText("Name");

    nameEditor = IvyScriptEditor.create(group).styleSmallSingleMultiLine().toScriptEditor();
    nameEditor.setLayoutData(GridDataBuilder.create().forInputField().horizontalSpan(2).toGridData());

    // the "Lifetime" row
    Label invalidationLabel = new Label(group, SWT.NONE);
    invalidationLabel.setText("Lifetime");

    invalidationRadios = new RadioGroup(group, RadioGroup.Orientation.HORIZONTAL, true);
    // One radio per Invalidation constant, labeled and tooltipped by the two switch methods below.
    invalidationRadios.addRadiosFor(Invalidation.class, this::getInvalidationText, this::getInvalidationTooltip);
    invalidationRadios.setLayoutData(GridDataBuilder.create().toGridData());

    Composite timeEditorStack = new Composite(group, SWT.NONE);
    stackLayout = new StackLayout();
    // StackLayout shows only its top control, so the two time editors share one grid cell.
    timeEditorStack.setLayout(stackLayout);
    timeEditorStack.setLayoutData(GridDataBuilder.create().forInputField().toGridData());
    
    // visible when radio "fixed time" is selected
    fixedTimeEditor = IvyScriptEditor.create(timeEditorStack).styleSmallSingleMultiLine().toScriptEditor();
    fixedTimeEditor.setLayoutData(GridDataBuilder.create().forInputField().toGridData());
    // coordinates the top control with the enable/visibility of the two lifetime editors
    fixedTimeEditor.getControl().addListener(SWT.Hide, this::setVisibleEditorToTopControl);
    fixedTimeEditor.getControl().addListener(SWT.Show, this::setVisibleEditorToTopControl);
    fixedTimeEditor.setToolTipText("String with time format \"HH:mm:ss\". E.g. \"23:50:00\"");

    // visible when the lifetime radio is selected
    lifetimeEditor = IvyScriptEditor.create(timeEditorStack).styleSmallSingleMultiLine().toScriptEditor();
    lifetimeEditor.setLayoutData(GridDataBuilder.create().forInputField().toGridData());
    // coordinates the top control with the enable/visibility of the two lifetime editors
    lifetimeEditor.getControl().addListener(SWT.Hide, this::setVisibleEditorToTopControl);
    lifetimeEditor.getControl().addListener(SWT.Show, this::setVisibleEditorToTopControl);
    lifetimeEditor.setToolTipText("Number in seconds. E.g. 3600 for one hour");
    
    // default configuration: show fixed Time editor
    stackLayout.topControl = fixedTimeEditor.getControl();
  }

  public void setText(String text)
  {
    group.setText(text);
  }

  public void setDescription(String description)
  {
    descriptionText.setText(description);
  }

  /**
   * Every listed Invalidation constant returns from the switch; the throw is reached only for a
   * constant not handled here.
   */
  private String getInvalidationText(Invalidation invalidation)
  {
    switch (invalidation)
    {
      case NONE:
        return "Forever";
      case FIXED_TIME:
        return "Fixed time";
      case LIFETIME:
        return "Duration";
    }
    throw new IllegalStateException("Do not know invalidation " + invalidation);
  }
  
  private String getInvalidationTooltip(Invalidation invalidation)
  {
    switch (invalidation)
    {
      case NONE:
        return "The result will be cache until you invalidate the cache explicitely";
      case FIXED_TIME:
        return "The cached result will be removed from the cache at the given time. String with time format \"HH:mm:ss\". E.g. \"23:50:00\"";
      case LIFETIME:
        return "The cached result will be removed from the cache after the given seconds. E.g. 3600 for one hour.";
    }
    throw new IllegalStateException("Do not know invalidation " + invalidation);
  }
  
  /**
   * Fixed time wins if both editors report visible; if neither does, topControl becomes null and
   * the stack shows neither editor.
   */
  private void setVisibleEditorToTopControl(Event event)
  {
    if (fixedTimeEditor.getControl().isVisible())
    {
      stackLayout.topControl = fixedTimeEditor.getControl();
    } else 
    if (lifetimeEditor.getControl().isVisible())
    {
      stackLayout.topControl = lifetimeEditor.getControl();
    } else
    {
      stackLayout.topControl = null;
    }
  }
}
