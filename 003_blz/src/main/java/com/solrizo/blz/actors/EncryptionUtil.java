package com.solrizo.blz.actors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.actors.protocols.WorksheetProtocol;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import play.libs.Json;

/**
 * AES for the cell values that a worksheet's users send and receive: each user has a code (a key
 * text), and a value travels as the Base64 text of its AES encryption under that code.
 */
public class EncryptionUtil {

    private static final EncryptionUtil INSTANCE = new EncryptionUtil();

    public static EncryptionUtil getInstance() {
        return INSTANCE;
    }

    /** The AES-128 key of a code: the first 16 bytes of the code's SHA-256. */
    public SecretKey generateSecretKeyFromString(String code) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public String encrypt(String value, SecretKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String value, SecretKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    /** Replaces the update's encrypted value by its plain text. */
    public void decryptStringCellValues(WorksheetProtocol.CellUpdate update, SecretKey key) throws GeneralSecurityException {
        update.value = decrypt(update.value, key);
    }

    /** The JSON text of an object holding each value, encrypted with the code, under its column. */
    public String encryptStringList(List<String> values, JsonNode columns, String code) {
        try {
            SecretKey key = generateSecretKeyFromString(code);
            ObjectNode row = Json.newObject();
            for (int i = 0; i < values.size(); i++) {
                row.put(columns.get(i).asText(), encrypt(values.get(i), key));
            }
            return Json.stringify(row);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
