/*
 * Nine chat row kinds, each with a fixed id from 0 to 8 that serves as the list's item view type.
 */
package elveto.chat.chatrow;

/**
 * 客服聊天列表的行类型，id即ListView的item view type
 */
public enum ChatRowType {
    TEXT_ROW_RECEIVED(0),
    TEXT_ROW_TRANSMIT(1),
    IMAGE_ROW_RECEIVED(2),
    IMAGE_ROW_TRANSMIT(3),
    VOICE_ROW_RECEIVED(4),
    VOICE_ROW_TRANSMIT(5),
    INVESTIGATE_ROW_TRANSMIT(6),
    FILE_ROW_RECEIVED(7),
    FILE_ROW_TRANSMIT(8);

    private final int mId;

    ChatRowType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
