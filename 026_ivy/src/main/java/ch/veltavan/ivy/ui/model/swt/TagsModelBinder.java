/*
 * Binds a UiTagsModel to a TagsComposite. Each modify event copies the composite's tags into the
 * model. Model changes write the model's tags back into the composite. The model's predefined tags
 * are handed to the composite once, at bind time.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.guiComponents.swt.TagsComposite;
import ch.veltavan.ivy.ui.model.UiTagsModel;
import ch.veltavan.ui.model.swt.SwtModelBinder;
import ch.veltavan.ui.model.swt.SwtValueControlBinder;

public class TagsModelBinder extends SwtModelBinder<UiTagsModel>
{
  private static class TagsBinder extends SwtValueControlBinder<TagsBinder, UiTagsModel, TagsComposite>
  {
    private TagsBinder(UiTagsModel model)
    {
      super(model);
    }

    @Override
    protected TagsBinder to(TagsComposite control)
    {
      super.to(control);
      // The listener is registered before the predefined tags and the current value are pushed in.
      control.addModifyListener(evt -> uiChanged());
      control.setPredefinedTags(model.getPredefinedTags());
      valueChanged();
      return this;
    }

    private void uiChanged()
    {
      // Replaces the model's whole tag collection with the composite's current tags.
      updateModelFromUi(() ->
      {
        model.setTags(ui.getTags());
      });
    }

    @Override
    protected void updateUiFromModel()
    {
      ui.setTags(model.getTags());
    }
  }

  public TagsModelBinder(UiTagsModel model)
  {
    super(model);
  }

  public TagsBinder to(TagsComposite tags)
  {
    return new TagsBinder(model).to(tags);
  }
}
