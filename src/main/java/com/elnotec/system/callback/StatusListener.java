package com.elnotec.system.callback;

/**
 * Receives the lifecycle status of the service. Each callback carries a free-form message rather
 * than a status code.
 */
public interface StatusListener {
	
	/**
	 * Called when the service has been started.
	 * 
	 * @param message Contains additional information about the status message.
	 */
    void onStarted(String message);
    
    /**
     * Called when the service has been stopped.
     * 
     * @param message Contains additional information about the status message.
     */
    void onStopped(String message);
    
    /**
     * Called when the service failed to start.
     * 
     * @param message Contains error message associated with the failure.
     */
    void onFailed(String message); 
}
