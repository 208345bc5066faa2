package ch.veltavan.ivy.process.model.value.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The package of a type name is read from its raw type only. */
class QualifiedTypeTest
{
  @Test
  void packageOfGenericTypeIgnoresItsParameters()
  {
    assertEquals("java.util", new QualifiedType("java.util.Map<java.lang.String, java.util.List<Integer>>").getPackage());
  }

  @Test
  void typeWithoutPackageHasAnEmptyPackage()
  {
    assertEquals("", new QualifiedType("SampleWebIT").getPackage());
  }
}
