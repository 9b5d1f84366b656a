/*
 * Maps a FromToMessage's msgType string, and for row types also its userType, to integer codes.
 * Unknown types fall back to a fixed value.
 */
package elveto.chat.chatrow;

import com.moor.imkf.model.entity.FromToMessage;

public class ChatRowUtils {


    /**
     * Types "0" to "4" map to 200 through 600 in steps of 100, so "2" gives 400. Any other value,
     * including a null msgType, gives 0, because the literal is on the left of equals.
     */
    public static int getChattingMessageType(FromToMessage msg) {

        if ("0".equals(msg.msgType)) {
            return 200;
        } else if ("1".equals(msg.msgType)) {
            return 300;
        } else if ("2".equals(msg.msgType)) {
            return 400;
        } else if ("3".equals(msg.msgType)) {
            return 500;
        } else if ("4".equals(msg.msgType)) {
            return 600;}
        return 0;

    }



    /**
     * A userType of "1" selects the received variant, and anything else, including null, selects
     * the transmit variant. For example, msgType "1" with userType "2" yields IMAGE_ROW_TRANSMIT's
     * id, and an unmatched msgType leaves -1.
     */
    public static Integer getMessageRowType(FromToMessage iMessage) {


        Integer msgType = -1;
        if("0".equals(iMessage.msgType)) {
            if("1".equals(iMessage.userType)){
                msgType = ChatRowType.TEXT_ROW_RECEIVED.getId();
            }else{
                msgType = ChatRowType.TEXT_ROW_TRANSMIT.getId();
            }
        } else if ("1".equals(iMessage.msgType)){
            if("1".equals(iMessage.userType)){
                msgType = ChatRowType.IMAGE_ROW_RECEIVED.getId();
            }else{
                msgType = ChatRowType.IMAGE_ROW_TRANSMIT.getId();
            }
        } else if("2".equals(iMessage.msgType)){
            if("1".equals(iMessage.userType)){
                msgType = ChatRowType.VOICE_ROW_RECEIVED.getId();
            }else{
                msgType = ChatRowType.VOICE_ROW_TRANSMIT.getId();
            }
        } else if ("3".equals(iMessage.msgType)){
            if("1".equals(iMessage.userType)){
                msgType = ChatRowType.INVESTIGATE_ROW_TRANSMIT.getId();
            }else{
                msgType = ChatRowType.INVESTIGATE_ROW_TRANSMIT.getId();
            }
        } else if("4".equals(iMessage.msgType)){
            if("1".equals(iMessage.userType)){
                msgType = ChatRowType.FILE_ROW_RECEIVED.getId();
            }else {
                msgType = ChatRowType.FILE_ROW_TRANSMIT.getId();
            }
        }

        return msgType;
    }
}
