package com.iflytek.lab.exception;

/**
 * The error the maker's library hands to callbacks: a code (server or local, e.g. "-1", "6004"),
 * a message, and the exception it wraps when there is one.
 */
public class IflyException extends Exception {

    /** Code of a failure without a server answer (network, parsing, local error). */
    public static final String CODE_LOCAL = "-1";

    private String code;
    private Exception exception;

    public IflyException(String code, String message) {
        super(message);
        this.code = code;
    }

    public static IflyException getException(Exception e) {
        if (e instanceof IflyException) {
            return (IflyException) e;
        }
        IflyException ex = new IflyException(CODE_LOCAL, e == null ? null : e.getMessage());
        ex.setException(e);
        return ex;
    }

    public String getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
        if (exception != null && getCause() == null) {
            initCause(exception);
        }
    }

    @Override
    public String toString() {
        return "IflyException{code=" + code + ", message=" + getMessage() + "}";
    }
}
