/*
 * Encrypts and decrypts preference keys and values with a cipher from CipherProvider's
 * createCipher. Text is converted as UTF-8 and ciphertext is carried as single-line Base64.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.garrotor.advert.payload.CipherProvider;

import javax.crypto.Cipher;

public final class ValueCipher extends CipherProvider
{
	public ValueCipher()
	{
		super();
	}

	@Nullable
	String encrypt(@NonNull String value)
	{
		// Stays null if any step fails, so callers get null instead of an exception.
		String result = null;
		try
		{
			Cipher encrypt = createCipher(Cipher.ENCRYPT_MODE);
			byte[] valueBytes = value.getBytes("UTF-8");
			valueBytes = encrypt.doFinal(valueBytes);
			valueBytes = Base64.encode(valueBytes, Base64.NO_WRAP);
			result = new String(valueBytes, "UTF-8");
		}
		catch(Throwable ignored){}
		return result;
	}

	@Nullable
	String decrypt(@Nullable String value)
	{
		// Starts as the input, so on any failure the undecrypted text is returned unchanged, and
		// null stays null.
		String result = value;
		try
		{
			if(result != null)
			{
				Cipher decrypt = createCipher(Cipher.DECRYPT_MODE);
				byte[] valueBytes = Base64.decode(result, Base64.NO_WRAP);
				valueBytes = decrypt.doFinal(valueBytes);
				result = new String(valueBytes, "UTF-8");
			}
		}
		catch(Throwable ignored){}
		return result;
	}
}
