package com.elnotec.system.exceptions;

/**
 * Thrown by the engine start when the application id is empty.
 */
public final class MissingApplicationIdException extends Exception {
}
