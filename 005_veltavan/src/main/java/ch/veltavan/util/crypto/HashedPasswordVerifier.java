package ch.veltavan.util.crypto;

import ch.veltavan.log.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.springframework.security.crypto.bcrypt.BCrypt;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Utility methods for password hashing and verifying passwords.
 * Allows hashing passwords using BCrypt and verifying hashed and plain passwords.
 */
public class HashedPasswordVerifier
{
    private static final Logger LOGGER = Logger.getLogger(HashedPasswordVerifier.class);

    /**
     * Hashes the given password using BCrypt algorithm.
     * If the password is already hashed, it returns the same hashed password.
     * @param rawPassword the password to hash
     * @return the hashed password
     */
    public static String hash(String rawPassword)
    {
        if (rawPassword == null)
        {
            return "";
        }
        if (isHashed(rawPassword))
        {
            return rawPassword;
        }
        // BCrypt allows only 72 bytes. If the password is longer, we have to (pre)hash it.
        if (rawPassword.getBytes(StandardCharsets.UTF_8).length > 72)
        {
            var preHashedPassword = preHashIfLongerThan72Bytes(rawPassword);
            return Lazy.bcryptPasswordEncoder.encode(preHashedPassword);
        }
        return Lazy.bcryptPasswordEncoder.encode(rawPassword);
    }

    /**
     * Verifies if the given rawPassword matches the hashedOrPlainPassword.
     * If hashedOrPlainPassword is already hashed, it uses BCrypt to verify.
     * @param rawPassword The raw password to verify.
     * @param hashedOrPlainPassword The hashed or plain password.
     * @return true if the rawPassword matches the hashedOrPlainPassword, false otherwise.
     */
    public static boolean passwordMatches(CharSequence rawPassword, String hashedOrPlainPassword)
    {
        LOGGER.debug("Call to passwordMatches");
        if (isHashed(hashedOrPlainPassword))
        {
            // BCrypt allows only 72 bytes. If the password is longer, we have to (pre)hash it.
            if (rawPassword.toString().getBytes(StandardCharsets.UTF_8).length > 72)
            {
                var preHashedPassword = preHashIfLongerThan72Bytes(rawPassword.toString());
                return Lazy.bcryptPasswordEncoder.matches(preHashedPassword, hashedOrPlainPassword);
            }
            return Lazy.bcryptPasswordEncoder.matches(rawPassword, hashedOrPlainPassword);
        }
        return rawPassword.equals(hashedOrPlainPassword);
    }

    private static boolean isHashed(String password)
    {
        // BCrypt
        return password.startsWith("$2a$");
    }

    private static final class Lazy
    {
        private static final SecureRandom secureRandom = new SecureRandom();
        private static final CustomBCryptPasswordEncoder bcryptPasswordEncoder = new CustomBCryptPasswordEncoder(BCryptPasswordEncoder.BCryptVersion.$2A, 10, secureRandom);
    }

    /**
     * This encoder works like the BCryptPasswordEncoder class from Spring,
     * with the difference that it does not validate the byte length of the
     * password. Long passwords are pre-hashed internally and then hashed with
     * a "plain" version of bcrypt.
     */
    private static final class CustomBCryptPasswordEncoder extends BCryptPasswordEncoder
    {
        private final BCryptVersion version;
        private final SecureRandom random;
        private final int strength;

        public CustomBCryptPasswordEncoder(BCryptVersion version, int strength, SecureRandom random)
        {
            super(version, strength, random);
            this.version = version;
            this.strength = strength;
            this.random = random;
        }

        /**
         * Encode the raw password.
         * Generate a random salt on each invocation.
         */
        public String encode(byte[] rawPassword)
        {
            if (rawPassword == null)
            {
                throw new IllegalArgumentException("rawPassword cannot be null");
            }
            String salt = getSalt();
            return BCrypt.hashpw(rawPassword, salt);
        }

        /**
         * Compares the raw password with the encoded password.
         */
        public boolean matches(byte[] rawPassword, String encodedPassword)
        {
            if (rawPassword == null)
            {
                throw new IllegalArgumentException("rawPassword cannot be null");
            }
            if ((encodedPassword == null) || (encodedPassword.length() == 0))
            {
                return false;
            }
            return BCrypt.checkpw(rawPassword, encodedPassword);
        }

        private String getSalt()
        {
            return BCrypt.gensalt(version.getVersion(), strength, random);
        }
    }

    /**
     * BCrypt allows only 72 bytes. If the password is longer, we have to (pre)hash it.
     */
    private static byte[] preHashIfLongerThan72Bytes(String rawPassword)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA3-512");
            var preHashedPassword = digest.digest(rawPassword.getBytes(StandardCharsets.UTF_8));
            return preHashedPassword;
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
