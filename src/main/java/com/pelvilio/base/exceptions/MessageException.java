/*
 * Checked exception holding only a message; its getMessage override returns the superclass message
 * unchanged.
 */
package com.pelvilio.base.exceptions;

public class MessageException extends Exception {
    public MessageException(String message){
        super(message);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
