package com.bellerex.core.KeyPair;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Base64;

import javax.crypto.Cipher;

import org.springframework.stereotype.Component;

/**
 * Decodes what a client encrypted with the public key of the host's RSA key pair.
 */
@Component
public class KeyPairFactory {
    private final KeyPair keyPair;

    public KeyPairFactory(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /**
     * @param encrypted Base64 of the RSA (PKCS#1 v1.5) encrypted UTF-8 text
     * @return the plain text
     */
    public String keyPairDecode(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("cannot decode the encrypted text", e);
        }
    }
}
