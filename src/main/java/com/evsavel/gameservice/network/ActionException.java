/*
 * Checked exception carrying an integer error code and a message. The message is also passed to
 * the Throwable constructor, so getMessage and getErrorMessage return the same text.
 */
package com.evsavel.gameservice.network;

public class ActionException extends Exception {

    private final int errorCode;
    private final String errorMessage;

    /**
     * The message is the code's text from ErrorCode.getErrorMsg.
     */
    public ActionException(int errorCode) {
        this(errorCode, ErrorCode.getErrorMsg(errorCode));
    }

    public ActionException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
