package ch.veltavan.ivy.request.restricted.basic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Reading the Authorization header of the Basic scheme. */
class BasicAuthHeaderTest
{
  @Test
  void credentialsThatAreNoBase64GiveNoHeader()
  {
    assertTrue(BasicAuthHeader.fromHeader("Basic alice:secret").isEmpty());
  }
}
