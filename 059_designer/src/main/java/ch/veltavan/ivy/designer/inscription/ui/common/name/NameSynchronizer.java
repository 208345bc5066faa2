/*
 * Keeps an element's name in step with a derived value, such as its signature, for as long as the
 * two match. It listens to the name text model and to any extra UI models given to the builder,
 * and after each value change it records whether the name equals the value from nameSupplier. When
 * a change comes from a model other than the name model and the name matched before it, the name
 * is set to the new derived value and the name model is refreshed. Build it with create, then call
 * install to register the listeners.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.name;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ui.model.UiModelListener;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.UiWidgetModel;
import ch.veltavan.ui.model.event.UiModelEvent;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class NameSynchronizer<T extends BaseElement> implements UiModelListener {

  private final T element;
  private final UiTextModel nameModel;
  private final Function<T, String> nameSupplier;
  /**
   * Filled by the builder; install registers this listener on each one.
   */
  private List<UiWidgetModel<?>> uiModelsToListenOn;
  /**
   * Whether the name and the derived value matched after the last value change; it decides whether
   * the next change is copied.
   */
  private boolean wasSync;

  /**
   * @param element the element for which the signature or name is updated/synced
   * @param nameModel the source of the name or signature changes
   * @return builder
   */
  public static <T extends BaseElement> Builder<T> create(T element, UiTextModel nameModel) {
    return new Builder<>(element, nameModel);
  }

  public void install() {
    nameModel.addUiModelListener(this);
    uiModelsToListenOn.forEach(uiModel -> uiModel.addUiModelListener(this));
  }

  private NameSynchronizer(T element, UiTextModel nameModel, Function<T, String> nameSupplier, List<UiWidgetModel<?>> uiModelsToListenOn) {
    this.element = element;
    this.nameModel = nameModel;
    this.nameSupplier = nameSupplier;
    this.uiModelsToListenOn = uiModelsToListenOn;
    // The state is taken at construction, so a name that already differs is not overwritten until
    // it matches again.
    this.wasSync = isSync();
  }

  private boolean isSync() {
    // nameSupplier must not return null, since equals is called on its result.
    return getName().equals(getElementName());
  }

  private String getElementName() {
    return element.getName();
  }

  private String getName() {
    return nameSupplier.apply(element);
  }

  @Override
  public void modelChanged(UiModelEvent evt) {
    if (!(evt instanceof ValueChangeEvent)) {
      return;
    }

    // True for changes coming from any model other than the name model.
    boolean isNameWrite = !nameModel.equals(evt.getSource());
    if (isNameWrite) {
      String newName = getName();
      if (wasSync) {
        syncName(newName);
      }
    }
    // Recomputed after every value change, including changes to the name model, so typing a name
    // equal to the derived value turns syncing back on.
    wasSync = isSync();
  }

  private void syncName(String newSignature) {
    element.setName(newSignature);
    // Pushes the new element name back into the text model so the field shows it.
    nameModel.updateFromModel();
  }

  public static final class Builder<T extends BaseElement> {
    private T element;
    private UiTextModel nameModel;
    /**
     * By default the derived value is the element's toString.
     */
    private Function<T, String> nameSupplier = element -> element.toString();
    private List<UiWidgetModel<?>> uiModelsToListenOn = new ArrayList<>();

    private Builder(T element, UiTextModel nameModel) {
      this.element = element;
      this.nameModel = nameModel;
    }

    public Builder<T> nameSupplier(Function<T, String> nameSupplier) {
      this.nameSupplier = nameSupplier;
      return this;
    }

    public Builder<T> listenOn(UiWidgetModel<?> uiModel) {
      this.uiModelsToListenOn.add(uiModel);
      return this;
    }

    public NameSynchronizer<T> toNameSynchronizer() {
      // The builder's list is handed over, not copied, so listenOn calls made before install still
      // take effect.
      return new NameSynchronizer<>(element, nameModel, nameSupplier, uiModelsToListenOn);
    }
  }
}
