package ch.veltavan.ui.model.swt;

/**
 * Binds a model to widgets; each to-method creates a new, separate binding to the widget given.
 */
public abstract class SwtModelBinder<M> {

  protected final M model;

  protected SwtModelBinder(M model) {
    this.model = model;
  }

}
