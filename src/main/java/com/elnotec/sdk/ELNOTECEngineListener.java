package com.elnotec.sdk;

/**
 * Told when the engine has started and when it has stopped.
 */
public interface ELNOTECEngineListener {
    void onELNOTECEngineStarted();

    void onELNOTECEngineStopped();
}
