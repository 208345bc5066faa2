/*
 * Tags value model defaulting to Tags.EMPTY. It also holds a supplier of predefined tags, which is
 * called afresh on every getPredefinedTags, so the result follows the supplier's current state.
 */
package ch.veltavan.ivy.ui.model;

import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ui.model.UiValueWidgetModel;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class UiTagsModel extends UiValueWidgetModel<UiTagsModel, Tags> {

  private final Supplier<Tags> predefinedTagsSupplier;

  protected UiTagsModel(Supplier<Tags> supplier, Consumer<Tags> consumer, Supplier<Tags> predefinedTagsSupplier) {
    super(supplier, consumer, Tags.EMPTY);
    this.predefinedTagsSupplier = predefinedTagsSupplier;
  }

  public Tags getTags() {
    return getValue();
  }

  public void setTags(Tags tags) {
    setValue(tags);
  }

  public Tags getPredefinedTags() {
    return predefinedTagsSupplier.get();
  }

}
