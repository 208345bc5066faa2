/*
 * Contract for an endpoint function, chosen by kind id, that returns a result.
 */
package ch.veltavan.ivy.lsp.common.function;

public interface LspFunctionHandler<OUT> {

  boolean canHandle(String endpoint);

  String kindId();

  OUT run(FunctionContext context);

}
