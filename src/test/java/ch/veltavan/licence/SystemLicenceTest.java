/*
 * Checks licence handling with no licence installed: the system runs in demo mode and standard
 * verification fails. A licence text without a signature is refused with its message, one with a
 * forged signature is refused too, and demo mode stays. A text holding only a signature and no
 * parameters fails while it is loaded.
 */
package ch.veltavan.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import org.junit.jupiter.api.Test;

class SystemLicenceTest
{
  @Test
  void runsInDemoModeWithoutLicenceAndRefusesUnsignedOrForgedLicences() throws Exception
  {
    assertTrue(SystemLicence.isDemo());
    assertThrows(InvalidLicenceException.class, SystemLicence::verifyStandard);

    String parameters = "licence.type=Enterprise\nlicence.valid.until=2999-12-31\n";
    SignedLicence unsigned = SignedLicence.load().fromAsciiOnlyString(parameters);
    assertEquals("Licence is not signed",
            assertThrows(InvalidLicenceException.class, () -> SystemLicence.verify(unsigned)).getMessage());

    String forgedSignature = Base64.getEncoder().encodeToString(new byte[256]);
    SignedLicence forged = SignedLicence.load().fromAsciiOnlyString(parameters + "signature=" + forgedSignature + "\n");
    assertThrows(InvalidLicenceException.class, () -> SystemLicence.verify(forged));
    assertTrue(SystemLicence.isDemo());
  }

  @Test
  void rejectsLicenceWithoutParameters()
  {
    assertThrows(java.io.IOException.class, () -> SignedLicence.load().fromAsciiOnlyString("signature=AAAA\n"));
  }
}
