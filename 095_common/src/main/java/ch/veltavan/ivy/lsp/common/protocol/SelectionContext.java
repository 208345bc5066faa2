package ch.veltavan.ivy.lsp.common.protocol;

import java.util.Objects;

/**
 * The select context of the elements.
 * <p>
 * An element is always part of an application and a process model version.
 */
public class SelectionContext {

  private final String app;
  private final String pmv;

  public SelectionContext(String app, String pmv) {
    this.app = app;
    this.pmv = pmv;
  }

  /**
   * Gets the name of the {@link IApplication} of the element.
   *
   * @return the name of the application
   */
  public String getApp() {
    return app;
  }

  /**
   * Gets the name of the {@link IProcessModelVersion} of the element.
   *
   * @return the name of the pmv
   */
  public String getPmv() {
    return pmv;
  }

  /**
   * Either field may be null; hashing and equality treat null as an ordinary value.
   */
  @Override
  public int hashCode() {
    return Objects.hash(app, pmv);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class match: a subclass context never equals a base context with the same app and pmv.
    if (getClass() != obj.getClass()) {
      return false;
    }
    SelectionContext other = (SelectionContext) obj;
    if (Objects.equals(app, other.app) && Objects.equals(pmv, other.pmv)) {
      return true;
    }
    return false;
  }

}
