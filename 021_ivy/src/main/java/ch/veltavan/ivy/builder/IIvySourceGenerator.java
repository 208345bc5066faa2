/*
 * Contract for generating sources; clean is optional and does nothing by default.
 */
package ch.veltavan.ivy.builder;

public interface IIvySourceGenerator
{
  void generate();
  
  default void clean()
  {}
}
