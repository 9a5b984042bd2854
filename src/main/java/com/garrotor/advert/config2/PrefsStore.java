/*
 * Base class for the settings stores. Each value is kept as a string in the preferences file named
 * by getKey, with its key encrypted and, when asked, its value encrypted, both by one ValueCipher.
 * Typed getters decrypt and parse. edit lazily builds one PrefsEditor and the typed editor around
 * it, so all puts from a store stage on one SharedPreferences.Editor until apply or commit.
 * Construction migrates the legacy file named by getStoreName when the stored version is below 17,
 * then records version 17.
 */
package com.garrotor.advert.config2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Map;

abstract class PrefsStore<T extends SettingsEditorBase>
{
	/**
	 * Keys are encrypted too, so a lookup finds its entry only if encrypting the same key gives
	 * the same text each time.
	 */
	private final ValueCipher cipher = new ValueCipher();
	private final Class<? extends T> editorClass;
	protected final SharedPreferences preferences;
	/**
	 * Created on the first edit call and reused afterwards; the context passed to later edit calls
	 * is ignored.
	 */
	private T typedEditor;
	// The typed editor holds its writer only weakly, so the store keeps it.
	private PrefsEditor<T> writer;

	PrefsStore(@NonNull final Context context, Class<? extends T> editorClass)
	{
		// getKey runs here during base construction, before subclass fields are set, so it must
		// not rely on them. The file is opened first because getStoredVersion reads from it.
		this.preferences = context.getSharedPreferences(getKey(), Context.MODE_PRIVATE);
		// Must be set before migration and writeVersion, because both reach edit, which needs the
		// editor class.
		this.editorClass = editorClass;
		//Run prefs migration to move data from old implementation to this one.
		if(needsMigration())
		{
			migrateLegacyPreferences(context);
		}
		//Since we will have run migration above we should write the version now.
		writeVersion(context);
	}

	abstract String getStoreName();

	abstract String getKey();

	/**
	 * For an absent key, defValue comes back as is. For a stored value that differs from defValue,
	 * its decryption is returned; because ValueCipher.decrypt hands back its input when it fails,
	 * unreadable text is returned unchanged. With shouldDecrypt false, the raw stored text is
	 * returned.
	 */
	protected String getString(String key, String defValue, boolean shouldDecrypt)
	{
		String value = getRawString(cipher, key, defValue);
		if(!TextUtils.isEmpty(value) && !value.equals(defValue) && shouldDecrypt)
		{
			String decrypted = cipher.decrypt(value);
			if(decrypted != null)
			{
				defValue = decrypted;
			}
		}
		else
		{
			defValue = value;
		}
		return defValue;
	}

	private String getRawString(ValueCipher cipher, String key, String defValue)
	{
		return this.preferences.getString(cipher.encrypt(key), defValue);
	}

	int getInt(String key, int defValue, boolean shouldDecrypt)
	{
		// The default goes in as its decimal string, so an absent key parses straight back to it.
		// Example: getInt("v", -1, true) with no entry reads "-1" and returns -1; a stored entry
		// is decrypted and then parsed.
		String defValueStr = String.valueOf(defValue);
		String value = getRawString(cipher, key, defValueStr);
		if(!TextUtils.isEmpty(value) && !value.equals(defValueStr) && shouldDecrypt)
		{
			String decrypted = cipher.decrypt(value);
			if(decrypted != null)
			{
				defValue = Integer.parseInt(decrypted);
			}
		}
		else
		{
			defValue = Integer.parseInt(value);
		}
		return defValue;
	}

	long getLong(String key, long defValue, boolean shouldDecrypt)
	{
		String defValueStr = String.valueOf(defValue);
		String value = getRawString(cipher, key, String.valueOf(defValue));
		if(!TextUtils.isEmpty(value) && !value.equals(defValueStr) && shouldDecrypt)
		{
			String decrypted = cipher.decrypt(value);
			if(decrypted != null)
			{
				defValue = Long.parseLong(decrypted);
			}
		}
		else
		{
			defValue = Long.parseLong(value);
		}
		return defValue;
	}

	float getFloat(String key, float defValue, boolean shouldDecrypt)
	{
		String defValueStr = String.valueOf(defValue);
		String value = getRawString(cipher, key, String.valueOf(defValue));
		if(!TextUtils.isEmpty(value) && !value.equals(defValueStr) && shouldDecrypt)
		{
			String decrypted = cipher.decrypt(value);
			if(decrypted != null)
			{
				defValue = Float.parseFloat(decrypted);
			}
		}
		else
		{
			defValue = Float.parseFloat(value);
		}
		return defValue;
	}

	boolean getBoolean(String key, boolean defValue, boolean shouldDecrypt)
	{
		String defValueStr = String.valueOf(defValue);
		// Boolean.parseBoolean gives false for anything but a case-insensitive "true", including
		// text that failed to decrypt.
		String value = getRawString(cipher, key, String.valueOf(defValue));
		if(!TextUtils.isEmpty(value) && !value.equals(defValueStr) && shouldDecrypt)
		{
			String decrypted = cipher.decrypt(value);
			if(decrypted != null)
			{
				defValue = Boolean.parseBoolean(decrypted);
			}
		}
		else
		{
			defValue = Boolean.parseBoolean(value);
		}
		return defValue;
	}

	boolean hasKey(String key)
	{
		return preferences.contains(cipher.encrypt(key));
	}

	protected String decrypt(String v)
	{
		return cipher.decrypt(v);
	}

	public int getStoredVersion()
	{
		// Returns -1 when no version was ever written; that is below 17, so a store's first
		// creation runs migration.
		return getInt("v", -1, true);
	}

	public void writeVersion(@NonNull Context context)
	{
		// Queued with apply, which writes asynchronously together with any other puts already
		// staged on the shared editor.
		edit(context).put("v", getCurrentVersion(), true).apply();
	}

	private int getCurrentVersion()
	{
		return 17;
	}

	public boolean needsMigration()
	{
		return getStoredVersion() < getCurrentVersion();
	}

	public Map<String, ?> getAll()
	{
		// Returns the raw map: keys are encrypted, and so are values written with encryption on.
		return preferences.getAll();
	}

	public T edit(@NonNull Context context)
	{
		// The writer targets the file named by getKey, the same file that preferences reads. If
		// the editor class lacks a SettingsEditor constructor, this returns null.
		if(typedEditor == null)
		{
			writer = new PrefsEditor<>(context, getKey(), cipher, editorClass);
			typedEditor = writer.getTypedEditor();
		}
		return typedEditor;
	}

	@SuppressLint("ApplySharedPref")
	public void migrateLegacyPreferences(@NonNull Context context)
	{
		//Check we havent already migrated the data.
		if(getStoredVersion() < 17)
		{
			SharedPreferences prefs = context.getSharedPreferences(getStoreName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
            if(getStoreName().equals("DemographicsData"))
			{
			    // This commit empties the legacy demographics file before copyLegacyValues reads
			    // it, so none of that data is carried over.
			    editor.clear().commit();
			}
            if(getStoreName().equals("PayloadManager.Settings")) {
                // Ten payload_*_settings files plus SettingsPayloadCollect are emptied before this
                // store's own legacy values are copied.
                clearLegacyPayloadSettings(context);
                copyLegacyValues(context, prefs, editor);
            }
            else {
                copyLegacyValues(context, prefs, editor);
            }

		}
	}

    private void clearLegacyPayloadSettings(@NonNull Context context) {
        clearPreferencesFile(context, String.format("payload_%s_settings", "applicationDetails"));
        clearPreferencesFile(context, String.format("payload_%s_settings", "battery"));
        clearPreferencesFile(context, String.format("payload_%s_settings", "demographics"));
        clearPreferencesFile(context, String.format("payload_%s_settings", "device"));
        clearPreferencesFile(context, String.format("payload_%s_settings", "heading"));
        clearPreferencesFile(context, String.format("payload_%s_settings", "integrationType"));
        clearPreferencesFile(context, String.format("payload_%s_settings", "location"));
        clearPreferencesFile(context, String.format("payload_%s_settings", "processes"));
        clearPreferencesFile(context, String.format("payload_%s_settings", "sessions"));
        clearPreferencesFile(context, String.format("payload_%s_settings", "settings"));
        clearPreferencesFile(context, "SettingsPayloadCollect");
    }

    private void clearPreferencesFile(@NonNull Context context, String storeName) {
        SharedPreferences prefs = context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
        Map<String,?> entries = prefs.getAll();
        if(!entries.isEmpty()) {
            prefs.edit().clear().apply();
        }
    }

    private void copyLegacyValues(@NonNull Context context, SharedPreferences prefs, SharedPreferences.Editor editor) {
        T storeEditor = edit(context);
        Map<String, ?> allEntries = prefs.getAll();
        // All entries have already been read. The legacy file is then cleared with a synchronous
        // commit, and each entry is re-put encrypted. Values that are not String, Integer, Float,
        // Long or Boolean, such as string sets, are dropped.
        if (!allEntries.isEmpty()) {
            editor.clear().commit();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                //Copy version to new version settings:
                if (entry.getKey().equals("v")) {
                    // Copied as is, then overwritten with 17 by the constructor's writeVersion.
                    storeEditor.put("v", (Integer) entry.getValue(), true);
                } else if (entry.getValue() instanceof String) {
                    storeEditor.put(entry.getKey(), (String) entry.getValue(), true);
                } else if (entry.getValue() instanceof Integer) {
                    storeEditor.put(entry.getKey(), (int) entry.getValue(), true);
                } else if (entry.getValue() instanceof Float) {
                    storeEditor.put(entry.getKey(), (float) entry.getValue(), true);
                } else if (entry.getValue() instanceof Long) {
                    storeEditor.put(entry.getKey(), (long) entry.getValue(), true);
                } else if (entry.getValue() instanceof Boolean) {
                    storeEditor.put(entry.getKey(), (boolean) entry.getValue(), true);
                }
            }
            storeEditor.commit();
        }
    }

    /**
     * Stages writes on one SharedPreferences.Editor. Each put encrypts the key, and optionally the
     * value, and stores a string; clear, remove, commit and apply all act on that same editor.
     */
    static class PrefsEditor<T extends SettingsEditorBase>
            implements SettingsEditor
    {
		/**
		 * Held weakly, while the owning store holds the cipher strongly. Once the cipher has been
		 * collected, putEncrypted drops every write silently.
		 */
		private final WeakReference<ValueCipher> cipherRef;
		private final SharedPreferences.Editor editor;
		private final T typedEditor;

		@SuppressLint("CommitPrefEdits")
		PrefsEditor(@NonNull Context context, @NonNull String name, ValueCipher cipher, Class<? extends T> editorClass)
		{
			this.cipherRef = new WeakReference<>(cipher);
			T instance = null;
			try
			{
				// Editor classes must declare a constructor that takes a SettingsEditor. If none
				// exists, the typed editor becomes null.
				Constructor editorConstructor = editorClass.getDeclaredConstructor(SettingsEditor.class);
				// The typed editor receives this before the editor field is assigned, so its
				// constructor must not write through it.
				instance = (T) editorConstructor.newInstance(this);
			}
			catch(Exception ignored)
			{
				//Editor classes declare a constructor taking the settings editor.
			}

			this.typedEditor = instance;
			this.editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		}

		T getTypedEditor()
		{
			return typedEditor;
		}

		public PrefsEditor<T> commit()
		{
			editor.commit();
			return this;
		}

		public PrefsEditor<T> apply()
		{
			editor.apply();
			return this;
		}

		public PrefsEditor<T> clear()
		{
			editor.clear();
			return this;
		}

		public PrefsEditor<T> remove(String key)
		{
			// Uses the key exactly as given, without the encryption that the put methods apply.
			editor.remove(key);
			return this;
		}

		private void putEncrypted(String key, String value, boolean shouldEncrypt)
		{
			ValueCipher cipher = this.cipherRef.get();
			if(cipher != null)
			{
				editor.putString(cipher.encrypt(key), shouldEncrypt ? cipher.encrypt(value) : value);
			}
		}

		public PrefsEditor<T> put(String key, String value, boolean shouldEncrypt)
		{
			putEncrypted(key, value, shouldEncrypt);
			return this;
		}

		public PrefsEditor<T> put(String key, int value, boolean shouldEncrypt)
		{
			// Numbers and booleans are stored as String.valueOf text, for example 988 as "988",
			// which the matching getter parses back.
			putEncrypted(key, String.valueOf(value), shouldEncrypt);
			return this;
		}

		public PrefsEditor<T> put(String key, long value, boolean shouldEncrypt)
		{
			putEncrypted(key, String.valueOf(value), shouldEncrypt);
			return this;
		}

		public PrefsEditor<T> put(String key, float value, boolean shouldEncrypt)
		{
			putEncrypted(key, String.valueOf(value), shouldEncrypt);
			return this;
		}

		public PrefsEditor<T> put(String key, boolean value, boolean shouldEncrypt)
		{
			putEncrypted(key, String.valueOf(value), shouldEncrypt);
			return this;
		}
	}
}
