/*
 * Binds a UiStyledTextModel to an SWT StyledText widget in both directions: the nested
 * SwtStyledTextBinder converts the widget's text and StyleRange array into the model's StyledText
 * of StyleRegions, and converts them back when the model changes. Both conversions are scaled by
 * the dialog font height. Typed text inherits the style of the character in front of it before the
 * model is updated. Caret and selection changes are copied into the model as they happen.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.process.model.value.style.text.StyleRegion;
import ch.veltavan.ivy.ui.model.UiStyledTextModel;
import ch.veltavan.ui.model.swt.SwtModelBinder;
import ch.veltavan.ui.model.swt.SwtValueControlBinder;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Binds {@link UiStyledTextModel} and {@link StyledText} to each other
 */
public class SwtStyledTextModelBinder extends SwtModelBinder<UiStyledTextModel>
{
  public static class SwtStyledTextBinder extends SwtValueControlBinder<SwtStyledTextBinder, UiStyledTextModel, StyledText>
  {
    public SwtStyledTextBinder(UiStyledTextModel model)
    {
      super(model);
    }

    @Override
    public SwtStyledTextBinder to(StyledText stlyedText)
    {
      super.to(stlyedText);
      // Runs before any of the listeners below are registered, so none of them receives events
      // raised while it runs.
      valueChanged();
      ui.addExtendedModifyListener(this::uiChanged);
      ui.addSelectionListener(new SelectionAdapter()
      {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
          selectionChanged(e);
        }
      });
      // Every caret move is forwarded, not only moves caused by edits.
      ui.addCaretListener(event -> model.setCarretOffset(event.caretOffset));
      return this;
    }

    private void uiChanged(ExtendedModifyEvent event)
    {
      // Text inserted at offset 0 has no character in front of it, so there is no range to grow.
      if (event.start > 0)
      {
        expandStyleRangeToNewInsertedText(event);
      }
      updateModelFromUi(() ->
      {
        // The fully qualified name is needed because the SWT StyledText is imported under the same
        // simple name. The whole text and every range are rebuilt each time, not only the edited
        // part.
        model.setStyledText(new ch.veltavan.ivy.process.model.value.style.text.StyledText(ui.getText(), toModel(ui.getStyleRanges())));
      });
    }

    /**
     * Inserted texts are not styled! We expand the range in front of the
     * inserted text to ensure inserted text gets some meaningful view styling.
     */
    private void expandStyleRangeToNewInsertedText(ExtendedModifyEvent event)
    {
      // Looks up the range that covers the character just before the insertion. For example,
      // typing "ab" at offset 5 reads the range at offset 4 and grows it by 2. A null result means
      // that character is unstyled, and the new text stays unstyled.
      StyleRange style = ui.getStyleRangeAtOffset(event.start - 1);
      if (style != null)
      {
        // For a pure deletion, event.length is zero, so the range keeps its length.
        style.length += event.length;
        ui.setStyleRange(style);
      }
    }

    final void selectionChanged(SelectionEvent event)
    {
      // For a StyledText selection event, x and y carry the start and end offsets of the
      // selection.
      model.setSelection(new UiStyledTextModel.TextSelection(event.x, event.y));
    }

    private List<StyleRegion> toModel(StyleRange[] styleRanges)
    {
      return Arrays.asList(styleRanges).stream()
              .map(this::toModel)
              .collect(Collectors.toList());
    }

    private StyleRegion toModel(StyleRange range)
    {
      // The font height is read again for every range, so a conversion always uses the current
      // dialog font.
      int dialogFontHeight = getDialogFontSize();
      return new StyledRangeToModelConverter(range, dialogFontHeight).toModel();
    }

    @Override
    protected void updateUiFromModel()
    {
      ui.setText(model.getStyledText().getText());
      ui.setStyleRanges(toSwt(model.getStyledText().getStyleRegions()));
    }

    private StyleRange[] toSwt(List<StyleRegion> styleRegions)
    {
      return styleRegions.stream()
              .map(this::toSwt)
              .toArray(StyleRange[]::new);
    }

    private StyleRange toSwt(StyleRegion styleRegion)
    {
      int dialogFontHeight = getDialogFontSize();
      return new StyleRegionToSwtConverter(ui, dialogFontHeight, styleRegion).toSwt();
    }

    private int getDialogFontSize()
    {
      // Uses the height, in points, of the first FontData of the JFace dialog font.
      return JFaceResources.getDialogFont().getFontData()[0].getHeight();
    }
  }

  public SwtStyledTextModelBinder(UiStyledTextModel model)
  {
    super(model);
  }

  public SwtStyledTextBinder to(StyledText styledText)
  {
    return new SwtStyledTextBinder(model).to(styledText);
  }

}
