package ch.veltavan.ivy.designer.inscription.ui.extension;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ui.model.UiTextModel;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Exposes the element's raw user configuration as a text model for the editor tab.
 */
public class ExternBeanTabUiModel extends UiModel<JavaBeanBased, JavaBeanConfigurator> {

  public final UiTextModel uiConfig;

  ExternBeanTabUiModel(JavaBeanConfigurator configurator) {
    super(configurator);
    JavaBeanBased beanBased = configurator.getElement();
    uiConfig = this.createConfigModel(beanBased);
    // Becomes a child of the inherited tab model, which ExternalBeanTab returns from getModel.
    tab.addChild(uiConfig);
  }

  private UiTextModel createConfigModel(JavaBeanBased beanBased) {
    // Both lambdas access the element on every call; the text is kept under "converted", the key
    // under which older processes keep their plain-text config.
    Supplier<String> get = () -> beanBased.getUserConfig().get("converted");
    Consumer<String> set = txt -> beanBased.setUserConfig(beanBased.getUserConfig().set("converted", txt));
    return new IvyUiModelFactory().text(get, set);
  }
}
