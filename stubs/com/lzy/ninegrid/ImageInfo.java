// Stand-in for NineGridView's ImageInfo, with the fields this app keeps in its beans: one image's
// address (url), its thumbnail and big versions, and whether it is the cover.
package com.lzy.ninegrid;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
    public String thumbnailUrl;
    public String bigImageUrl;
    public boolean isCover;

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
