package com.elnotec.system.exceptions;

/**
 * Thrown by the engine start when it is given no application.
 */
public final class IncorrectContextException extends Exception {
}
