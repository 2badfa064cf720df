/*
 * Stand-in for the old Android "Crypto" security provider, whose SHA1PRNG CryptoUtil asks for by
 * name. It hands out SHA1PRNG from the JDK's own provider: seeded before first use, it gives the
 * same bytes for the same seed. The host's part (a test's setup) registers it with
 * Security.addProvider.
 */
package stubs;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public final class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", "1.0", "Stand-in for the old Android Crypto provider");
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
    }

    public static final class Sha1Prng extends SecureRandomSpi {
        private final SecureRandom delegate;

        public Sha1Prng() throws GeneralSecurityException {
            delegate = SecureRandom.getInstance("SHA1PRNG", "SUN");
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            delegate.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            delegate.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return delegate.generateSeed(numBytes);
        }
    }
}
