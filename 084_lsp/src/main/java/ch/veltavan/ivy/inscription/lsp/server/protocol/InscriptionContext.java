/*
 * Value object naming an application and a process model version, with both fields exposed to
 * Jackson. Equality and hash code use both fields, and two null values count as equal.
 */
package ch.veltavan.ivy.inscription.lsp.server.protocol;

import ch.veltavan.ivy.lsp.common.protocol.context.PmvContextProvider;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class InscriptionContext implements PmvContextProvider {

  @JsonProperty
  private final String app;
  @JsonProperty
  private final String pmv;

  public InscriptionContext(String app, String pmv) {
    this.app = app;
    this.pmv = pmv;
  }

  public String app() {
    return app;
  }

  public String pmv() {
    return pmv;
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
    // Comparing exact classes stops a subclass instance from equalling a plain InscriptionContext
    // with the same app and pmv.
    if (getClass() != obj.getClass()) {
      return false;
    }
    InscriptionContext other = (InscriptionContext) obj;
    return Objects.equals(app, other.app) && Objects.equals(pmv, other.pmv);
  }
}
