package com.garrotor.advert.config2;

/**
 * Fluent editor contract; every mutator returns the editor so calls can be chained.
 */
public interface SettingsEditor<T extends SettingsEditor> {

    T remove(String key);

    /**
     * The encrypt flag must match the flag used when reading the same key.
     */
    T put(String key, String value, boolean encrypt);
    T put(String key, int value, boolean encrypt);
    T put(String key, long value, boolean encrypt);
    T put(String key, float value, boolean encrypt);
    T put(String key, boolean value, boolean encrypt);

    /**
     * As the platform editor's clear, apply and commit, but each returns the editor for chaining.
     */
    T clear();
    T apply();
    T commit();
}
