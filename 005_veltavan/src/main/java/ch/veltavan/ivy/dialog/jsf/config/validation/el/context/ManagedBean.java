package ch.veltavan.ivy.dialog.jsf.config.validation.el.context;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElArtifact;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.doc.Markdown;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

/**
 * An EL variable that is backed by a managed bean
 * 
 * @param name of the variable
 */
public record ManagedBean(String name, ElType type, boolean scoped, String description, Markdown documentation)
        implements Deprecatable, ElArtifact {

  /** name of the user dialog logic bean */
  public static final String DIALOG_LOGIC_BEAN_NAME = "logic";

  /** name of the user dialog data bean */
  public static final String DIALOG_DATA_BEAN_NAME = "data";

  /**
   * The description defaults to the simple name of the type and the documentation to empty.
   * Because the type name is read here, type must not be null.
   */
  public ManagedBean(String name, ElType type, boolean scoped) {
    this(name, type, scoped, type.name().simpleName(), Markdown.EMPTY);
  }

  @Override
  public boolean deprecated() {
    // A bean counts as deprecated exactly when its type is.
    return type.deprecated();
  }

}
