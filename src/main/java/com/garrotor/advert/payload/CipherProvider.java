/*
 * Base for classes that need a symmetric cipher keyed from a stored value.
 */
package com.garrotor.advert.payload;

import android.support.annotation.IntRange;
import android.util.Base64;

import com.garrotor.advert.config.ConfigLoader;
import com.garrotor.advert.config2.ValueCipher;
import com.garrotor.advert.internal.LocationUtils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CipherProvider {

    protected final Cipher createCipher(@IntRange(from = 1L, to = 2L) int mode) {
        Cipher cipher = null;

        // Only instances of these four types get a cipher. Any other subclass gets null.
        if (this instanceof PayloadCollector
                || this instanceof ConfigLoader
                || this instanceof PayloadUploader
                || this instanceof ValueCipher) {
            try {
                String value = "Acme_" + LocationUtils.getValue("tmp_fragment");

                // The key is the decimal text of the string's hashCode, zero-padded or cut to 16
                // bytes. The same bytes also serve as the IV, so equal stored values always give
                // the same key and IV.
                byte[] keyData = Arrays.copyOf(String.valueOf(value.hashCode()).getBytes("UTF-8"), 16);
                // The transformation name is Base64-decoded at runtime.
                cipher = Cipher.getInstance(new String(Base64.decode
                        ("QUVTL0NCQy9QS0NTNVBhZGRpbmc=", Base64.NO_WRAP), "UTF-8"));
                cipher.init(mode, new SecretKeySpec(keyData, "AES"), new IvParameterSpec(keyData));
            } catch (Throwable ignored) {
            }
        }

        // Callers must handle null, which comes back for other subclasses and for any failure
        // during setup.
        return cipher;
    }
}
