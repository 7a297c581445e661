/*
 * Plain holder for one search-suggestion row. Every field has a getter and setter, and objectJson
 * is kept as a raw JSON string that this class never parses.
 */
package cn.mr.venus.amap.dto;

/**
 * 搜索提示的一行：标题、摘要及对象的 JSON
 */
public class SuggestContent {

    private String title;

    private String snippet;

    private String objectJson;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getObjectJson() {
        return objectJson;
    }

    public void setObjectJson(String objectJson) {
        this.objectJson = objectJson;
    }
}
