// Stand-in for 7moor's InitListener: told on the main thread whether IMChatManager.init succeeded.
package com.moor.imkf;

public interface InitListener {

    void oninitSuccess();

    void onInitFailed();
}
