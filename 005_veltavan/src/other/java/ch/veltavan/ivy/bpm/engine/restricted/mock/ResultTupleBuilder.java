/*
 * Builds a Tuple typed as a tuple meta type with one member per output parameter of a call
 * signature, in the signature's order. Each member's type name is resolved through the given class
 * loader. The static build method only captures the inputs, and toResultTuple does the work each
 * time it is called.
 */
package ch.veltavan.ivy.bpm.engine.restricted.mock;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

public final class ResultTupleBuilder {

  private final CallSignature signature;
  private final ClassLoader classLoader;

  private ResultTupleBuilder(CallSignature signature, ClassLoader classLoader) {
    this.signature = signature;
    this.classLoader = classLoader;
  }

  public static ResultTupleBuilder build(CallSignature signature, ClassLoader classLoader) {
    return new ResultTupleBuilder(signature, classLoader);
  }

  public Tuple toResultTuple() {
    var memberTypes =
        signature.getOutputParameters().stream().map(VariableDesc::getType).map(this::toMetaType).toArray(MetaType[]::new);
    // Types and names come from two separate streams over the same output parameter list, so index
    // i of both arrays describes the same parameter.
    var memberNames = signature.getOutputParameters().stream().map(VariableDesc::getName).toArray(String[]::new);

    return new Tuple(MetaType.tupleOf(memberTypes, memberNames), false);
  }

  private MetaType<?> toMetaType(QualifiedType type) {
    try {
      return MetaType.forName(type.getName(), classLoader);
    } catch (ClassNotFoundException ex) {
      throw new IllegalArgumentException("Cannot find class of result member type " + type.getName(), ex);
    }
  }

}
