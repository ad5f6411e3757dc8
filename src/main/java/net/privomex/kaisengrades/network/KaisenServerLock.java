package net.privomex.kaisengrades.network;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/** Install lock: the server signs each player's UUID with the configured private key. */
public final class KaisenServerLock {
    /**
     * Tried in this order. The first pair whose key factory accepts the PKCS8 bytes and signs
     * without error decides the algorithm, so an RSA key never reaches the EC or Ed25519 entries.
     */
    private static final String[][] ALGORITHMS = {{"RSA", "SHA256withRSA"}, {"EC", "SHA256withECDSA"}, {"Ed25519", "Ed25519"}};

    private KaisenServerLock() {
    }

    /** Signs {@code data} with a base64 PKCS8 private key; "" when the key cannot be used. */
    public static String sign(String privateKey, String data) {
        byte[] der;
        try {
            // Only surrounding whitespace is trimmed; any other non-base64 input returns ""
            // instead of throwing.
            der = Base64.getDecoder().decode(privateKey.trim());
        } catch (IllegalArgumentException e) {
            return "";
        }
        // Any failure for one pair, such as the wrong key type or a missing algorithm, moves on to
        // the next pair.
        for (String[] alg : ALGORITHMS) {
            try {
                PrivateKey key = KeyFactory.getInstance(alg[0]).generatePrivate(new PKCS8EncodedKeySpec(der));
                Signature s = Signature.getInstance(alg[1]);
                s.initSign(key);
                s.update(data.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(s.sign());
            } catch (Exception ignored) {
            }
        }
        // Reached only when every pair failed.
        return "";
    }

    /** Checks a signature against the shipped public key; none ships, so it always refuses. */
    public static boolean verify(String data, String signature) {
        return false;
    }
}
