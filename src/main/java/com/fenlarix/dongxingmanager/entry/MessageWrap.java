/*
 * Carries a text message plus a flag that starts false and changes only through setMessage.
 */
package com.fenlarix.dongxingmanager.entry;

public class MessageWrap {

    private boolean isMessage;
    public String message;

    public MessageWrap(String message) {
        this.message = message;
    }

    public boolean isMessage() {
        return isMessage;
    }

    public void setMessage(boolean message) {
        isMessage = message;
    }

}
