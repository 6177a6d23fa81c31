package com.lanvera.pojo;

/**
 * position has a setter but no getter, so only id, name and url can be read back.
 */
public class MediaEntry {
    private int id;
    private String name;
    private int position;
    private String url;

    public MediaEntry(int id, String name, int position, String url) {
        setId(id);
        setName(name);
        setPosition(position);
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

    public void setPosition(int position) {
        this.position = position;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
