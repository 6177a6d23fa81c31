package com.lanvera.pojo;

/**
 * count has a setter but no getter, so only id, name and url can be read back.
 */
public class MediaEntry {
    private int id;
    private String name;
    private int count;
    private String url;

    public MediaEntry(int id, String name, int count, String url) {
        setId(id);
        setName(name);
        setCount(count);
        setUrl(url);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
