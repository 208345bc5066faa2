/*
 * Collects every managed bean visible to EL on one dialog page, in this order: the dialog's data
 * and logic beans, beans declared by the project, the cc composite-component bean, then the global
 * beans. It returns them as one unmodifiable list. Dialog beans appear only when a dialog is given
 * and the TypeRepository knows its data class.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.jsf.config.logic.DialogLogicClassInfo;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ManagedBean;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.doc.Markdown;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.impl.IvyProjectDesigntimeConfig;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.impl.CompositeComponentElType;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import java.util.ArrayList;
import java.util.List;

public class ManagedBeansSupplierImpl implements ElContextBuilder.ManagedBeansSupplier {

  private final TypeRepository types;
  private final IProjectUserDialog dialog;
  private final ElContextBuilder.CompositeComponentSupplier compositeComponent;

  public ManagedBeansSupplierImpl(TypeRepository types, IProjectUserDialog dialog,
          ElContextBuilder.CompositeComponentSupplier compositeComponent) {
    this.types = types;
    this.dialog = dialog;
    this.compositeComponent = compositeComponent;
  }

  /**
   * Constructor for pages without a dialog; with dialog null, getDialogBeans adds nothing.
   */
  public ManagedBeansSupplierImpl(TypeRepository types, ElContextBuilder.CompositeComponentSupplier cc) {
    this(types, null, cc);
  }

  @Override
  public List<ManagedBean> get() {
    var all = new ArrayList<>(getDialogBeans());
    all.addAll(getProjectManagedBeans());
    all.addAll(getCompositeComponentBeans());
    all.addAll(new GlobalManagedBeansSupplier(types).get());
    return List.copyOf(all);
  }

  private List<ManagedBean> getDialogBeans() {
    if (dialog == null) {
      return List.of();
    }
    // The data class is looked up by name. If the repository does not know it, both the data bean
    // and the logic bean are left out.
    var dataType = types.findByName(JavaClassName.of(dialog.getDataClass().getName()));
    if (dataType.isEmpty()) {
      return List.of();
    }
    var type = dataType.get();
    var dataBean = new ManagedBean("data", type, true, type.name().simpleName(),
            Markdown.create().appendTitle("HTML Dialog Data").appendDialog(dialog.getId()).appendName("data").
            appendType(type.name().fullQualifiedName()).toMarkdown());
    // The logic type is resolved from the dialog's logic class info through the Java index, not
    // looked up by name as the data type is.
    var logicClass = new DialogLogicClassInfo(dialog, types.javaIndex());
    var logicType = types.get(logicClass);
    var logicBean = new ManagedBean("logic", logicType, true, "Dialog Logic",
            Markdown.create().appendTitle("HTML Dialog Process Logic").appendDialog(dialog.getId()).appendName("logic").toMarkdown());
    return List.of(dataBean, logicBean);
  }

  private List<ManagedBean> getCompositeComponentBeans() {
    // cc is always added, whether or not a composite component exists; its type is built from the
    // supplier and the repository.
    return List.of(new ManagedBean("cc", new CompositeComponentElType(compositeComponent, types), true));
  }

  private List<ManagedBean> getProjectManagedBeans() {
    return IvyProjectDesigntimeConfig.of(types).getVisibleManagedBeans();
  }

}
