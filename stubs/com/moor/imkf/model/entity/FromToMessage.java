// Stand-in for 7moor's FromToMessage: one message of a customer-service chat.
package com.moor.imkf.model.entity;

public class FromToMessage {
    /** "0" text, "1" image, "2" voice, "3" investigate, "4" file */
    public String msgType;
    /** "1" received from the service, "0" sent by the visitor */
    public String userType;
    /** the text, or the path or URL of the file */
    public String message;
    /** when it was sent, in milliseconds */
    public Long when;
}
