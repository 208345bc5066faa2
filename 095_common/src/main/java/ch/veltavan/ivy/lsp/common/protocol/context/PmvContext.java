/*
 * Value object naming an application and a process model version, serialized by Jackson through
 * its annotated fields, with equality and hashing over both names.
 */
package ch.veltavan.ivy.lsp.common.protocol.context;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class PmvContext implements PmvContextProvider {

  /**
   * The annotation makes Jackson serialize this private field, because app() is not a getter-style
   * accessor.
   */
  @JsonProperty
  private final String app;

  @JsonProperty
  private final String pmv;

  public PmvContext(String app, String pmv) {
    this.app = app;
    this.pmv = pmv;
  }

  @Override
  public String app() {
    return app;
  }

  @Override
  public String pmv() {
    return pmv;
  }

  @Override
  public String toString() {
    return "PmvContext[" + app + ", " + pmv + "]";
  }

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
    // Comparing exact classes means that a subclass instance never equals a PmvContext.
    if (getClass() != obj.getClass()) {
      return false;
    }
    PmvContext other = (PmvContext) obj;
    if (Objects.equals(app, other.app) && Objects.equals(pmv, other.pmv)) {
      return true;
    }
    return false;
  }

}
