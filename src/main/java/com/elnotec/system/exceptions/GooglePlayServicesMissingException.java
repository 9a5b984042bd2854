package com.elnotec.system.exceptions;

/**
 * Google Play services are missing. Declared by the engine start; BLE scanning does not
 * need Google Play services, so this engine never throws it.
 */
public final class GooglePlayServicesMissingException extends Exception {
}
