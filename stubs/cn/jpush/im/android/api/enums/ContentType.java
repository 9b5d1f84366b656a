// Stand-in for JMessage's ContentType: what a message carries. This stand-in makes text and image
// messages; the other kinds are named because callers switch on them.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, location, eventNotification, custom
}
