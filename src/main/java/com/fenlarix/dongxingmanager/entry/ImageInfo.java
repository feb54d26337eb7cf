/*
 * Wraps one image address so the preview library can take it as an IThumbViewInfo and show it.
 */
package com.fenlarix.dongxingmanager.entry;

import com.previewlibrary.IThumbViewInfo;

/**
 * 图片预览的一项: 图片地址
 */
public class ImageInfo implements IThumbViewInfo {

    private String url;

    public ImageInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
