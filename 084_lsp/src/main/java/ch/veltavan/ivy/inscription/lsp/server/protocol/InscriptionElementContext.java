package ch.veltavan.ivy.inscription.lsp.server.protocol;

import ch.veltavan.ivy.process.model.value.PID;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Context of one process element: the app and pmv of {@link InscriptionContext} plus the pid of the
 * element (or of the process itself).
 */
public class InscriptionElementContext extends InscriptionContext {

  /**
   * No app, no pmv and no pid.
   */
  public static final InscriptionElementContext UNDEFINED = new InscriptionElementContext("", "", null);

  @JsonProperty
  private final PID pid;

  public InscriptionElementContext(String app, String pmv, PID pid) {
    super(app, pmv);
    this.pid = pid;
  }

  public PID pid() {
    return pid;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), pid);
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && Objects.equals(pid, ((InscriptionElementContext) obj).pid);
  }
}
