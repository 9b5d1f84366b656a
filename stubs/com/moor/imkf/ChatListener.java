// Stand-in for 7moor's ChatListener: told on the main thread whether IMChatManager.sendMessage
// stored the message.
package com.moor.imkf;

public interface ChatListener {

    void onSuccess();

    void onFailed();
}
