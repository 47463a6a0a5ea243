/*
 * Checked exception that carries a numeric code alongside its message; the one-argument
 * constructor sets the code to 0.
 */
package com.pelvilio.base.exceptions;

public class CodedException extends Exception {
    public int code;
    public CodedException(String message) {
        super(message);
        this.code = 0;
    }
    public CodedException(String message, int code) {
        super(message);
        this.code = code;
    }
}
