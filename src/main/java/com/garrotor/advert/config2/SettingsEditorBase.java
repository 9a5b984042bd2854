/*
 * Base for the typed editors: each call is forwarded to a target SettingsEditor held only through
 * a WeakReference, and the wrapper itself is returned so subclass setters can chain. Once the
 * target has been garbage collected, every call does nothing and reports no failure, so writes
 * made after that are lost.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public abstract class SettingsEditorBase implements SettingsEditor {

    /**
     * Weak, so this wrapper does not keep the target editor alive.
     */
    private final WeakReference<SettingsEditor> target;

    SettingsEditorBase(@NonNull SettingsEditor target) {
        this.target = new WeakReference<SettingsEditor>(target);
    }

    @Override
    public SettingsEditor commit() {
        // Reads the reference once into a local, so the null check and the call use the same
        // object.
        SettingsEditor target = this.target.get();
        if (target != null) {
            target.commit();
        }
        return this;
    }

    @Override
    public SettingsEditor apply() {
        SettingsEditor target = this.target.get();
        if (target != null) {
            target.apply();
        }
        return this;
    }

    @Override
    public SettingsEditor clear() {
        SettingsEditor target = this.target.get();
        if (target != null) {
            // Unlike remove and the put methods, clear also commits the target straight away, so
            // the caller needs no commit or apply after it.
            target.clear().commit();
        }
        return this;
    }

    @Override
    public SettingsEditor remove(String key) {
        SettingsEditor target = this.target.get();
        if (target != null) {
            target.remove(key);
        }
        return this;
    }

    @Override
    public SettingsEditor put( String key, String value, boolean encrypt) {
        SettingsEditor target = this.target.get();
        if (target != null) {
            target.put(key, value, encrypt);
        }
        return this;
    }

    @Override
    public SettingsEditor put(String key, int value, boolean encrypt) {
        SettingsEditor target = this.target.get();
        if (target != null) {
            target.put( key, value, encrypt);
        }
        return this;
    }

    @Override
    public SettingsEditor put( String key, long value, boolean encrypt) {
        SettingsEditor target = this.target.get();
        if (target != null) {
            target.put( key, value, encrypt);
        }
        return this;
    }

    @Override
    public SettingsEditor put(String key, float value, boolean encrypt) {
        SettingsEditor target = this.target.get();
        if (target != null) {
            target.put(key, value, encrypt);
        }
        return this;
    }

    @Override
    public SettingsEditor put( String key, boolean value, boolean encrypt) {
        SettingsEditor target = this.target.get();
        if (target != null) {
            target.put(key, value, encrypt);
        }
        return this;
    }

}
