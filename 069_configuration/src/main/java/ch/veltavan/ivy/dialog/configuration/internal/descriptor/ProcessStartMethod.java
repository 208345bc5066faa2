/*
 * Adapts a process dialog start element to the legacy IUdMethodDesc interface. The constructor
 * captures the start's signature, its description and whether it is an HtmlDialogStart. Every
 * other method delegates to a legacy descriptor built lazily from that signature. Getters use a
 * cached read copy until the first write. From then on, reads and writes both go to a separate
 * write copy, so edits show through the getters while the captured signature is never changed.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.iface.UdInterfacePartFactory;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class ProcessStartMethod implements IUdMethodDesc {

  /**
   * Captured once; equals and hashCode rely on it, and so does getCallSignature until a write
   * happens.
   */
  private final CallSignature signature;
  private final boolean isStart;
  /**
   * Both are lazily built copies of the signature; read serves the getters only while write is
   * still null.
   */
  private IUdMethodDesc read;
  private IUdMethodDesc write;
  private final String description;

  ProcessStartMethod(DialogStart start) {
    // True for dialog starts, false for method starts and any other DialogStart subtype.
    isStart = start instanceof HtmlDialogStart;
    // Kept as captured; getDescription returns it even after edits made through the write copy.
    description = start.getDescription();
    signature = start.getSignature();
  }

  private IUdMethodDesc getRead() {
    // Preferring the write copy makes earlier edits visible to the getters; a read copy built
    // before then is simply no longer used.
    if (write != null) {
      return write;
    }
    if (read == null) {
      read = create(signature, isStart);
    }
    return read;
  }

  private IUdMethodDesc getWrite() {
    // Built fresh from the captured signature rather than from the read copy, so writes start from
    // the process state.
    if (write == null) {
      write = create(signature, isStart);
    }
    return write;
  }

  private static IUdMethodDesc create(CallSignature signature, boolean isStart) {
    var legacy = UdInterfacePartFactory.createUnlinkedRdMethodDesc(isStart);
    legacy.setName(signature.getName());
    // Inputs are added in signature order with Integer.MAX_VALUE as position, which
    // UserDialogMethodDesc clamps to the end of the list; their types go through
    // TypeConverter.simplify on the type name.
    for (VariableDesc var : signature.getInputParameters()) {
      legacy.addInputParameter(var.getName(),
              TypeConverter.simplify(var.getType().getName()),
              var.getInfo().getDescription(), Integer.MAX_VALUE);
    }
    // Unlike the inputs, outputs pass the raw type unchanged, at position 0.
    signature.getOutputParameters().stream()
            .forEach(out -> legacy.addOutputParameter(out.getName(),
                    out.getType().getRawType(),
                    out.getInfo().getDescription(), 0));
    return legacy;
  }

  @Override
  public String getName() {
    return getRead().getName();
  }

  @Override
  public void setName(String name) {
    getWrite().setName(name);
  }

  @Override
  public String getDisplayString() {
    return getRead().getDisplayString();
  }

  @Override
  public int compareTo(IUdMethodDesc other) {
    // Ordering comes from the legacy copy, while equality below uses only the start flag and the
    // captured signature.
    return getRead().compareTo(other);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    // Edits through the write copy change neither equality nor hash. This keeps entries stable in
    // the hash set that DialogProcess builds.
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    var method = (ProcessStartMethod) other;
    return new EqualsBuilder()
            .append(isStart, method.isStart)
            .append(signature, method.signature)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
            .append(isStart)
            .append(signature)
            .toHashCode();
  }

  @Override
  public boolean isStartMethod() {
    return getRead().isStartMethod();
  }

  @Override
  public List<IUdMethodParameterDesc> getInputParameterDescriptions() {
    return getRead().getInputParameterDescriptions();
  }

  @Override
  public IUdMethodParameterDesc getInputParameterDescriptor(String paramName) {
    return getRead().getInputParameterDescriptor(paramName);
  }

  @Override
  public IUdMethodParameterDesc addInputParameter(String paramName, String paramType,
          String paramDesc, int pos) {
    // The mutators all go through getWrite, which also switches every later read to the write
    // copy.
    return getWrite().addInputParameter(paramName, paramType, paramDesc, pos);
  }

  @Override
  public IUdMethodParameterDesc addInputParameter(IUdMethodParameterDesc desc) {
    return getWrite().addInputParameter(desc);
  }

  @Override
  public void moveInputParameter(IUdMethodParameterDesc param, int pos) {
    getWrite().moveInputParameter(param, pos);
  }

  @Override
  public boolean removeInputParameter(IUdMethodParameterDesc paramDesc) {
    return getWrite().removeInputParameter(paramDesc);
  }

  @Override
  public List<IUdMethodParameterDesc> getOutputParameterDescriptions() {
    return getRead().getOutputParameterDescriptions();
  }

  @Override
  public IUdMethodParameterDesc getOutputParameterDescriptor(String paramName) {
    return getRead().getOutputParameterDescriptor(paramName);
  }

  @Override
  public IUdMethodParameterDesc addOutputParameter(String paramName, String paramType,
          String paramDesc, int pos) {
    return getWrite().addOutputParameter(paramName, paramType, paramDesc, pos);
  }

  @Override
  public IUdMethodParameterDesc addOutputParameter(IUdMethodParameterDesc desc) {
    return getWrite().addOutputParameter(desc);
  }

  @Override
  public boolean removeOutputParameter(IUdMethodParameterDesc paramDesc) {
    return getWrite().removeOutputParameter(paramDesc);
  }

  @Override
  public void moveOutputParameter(IUdMethodParameterDesc param, int pos) {
    getWrite().moveOutputParameter(param, pos);
  }

  @Override
  public MethodSignature getMethodSignature() {
    return getRead().getMethodSignature();
  }

  @Override
  public CallSignature getCallSignature() {
    // Until a write occurs, the captured process signature is returned directly and no legacy copy
    // is built.
    if (write == null) {
      return signature;
    }
    return getWrite().getCallSignature();
  }

  @Override
  public void setInputParameterDescriptions(List<IUdMethodParameterDesc> params) {
    getWrite().setInputParameterDescriptions(params);
  }

  @Override
  public void setOutputParameterDescriptions(List<IUdMethodParameterDesc> params) {
    getWrite().setOutputParameterDescriptions(params);
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    // Goes through getCallSignature, so the text reflects edits once a write copy exists.
    return getCallSignature().toSimpleNameSignature();
  }
}
