/*
 * Mutable holder of four share strings; nothing here checks url or imgUrl, it only carries them.
 */
package com.yq.fm.sdk.bean;

/**
 * 分享参数，交给分享插件
 */
public class ShareParams {

    private String title;       //分享标题
    private String content;     //分享内容
    private String url;         //分享链接
    /**
     * The image's address as text, not image data.
     */
    private String imgUrl;      //分享图片地址

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public String toString() {
        // Prints all four fields, with unset ones shown as "null".
        return "ShareParams{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
