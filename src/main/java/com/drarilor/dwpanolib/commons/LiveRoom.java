/*
 * Mutable holder for one live room's client, password and room name, with play and publish URLs
 * attached later through setters.
 */
package com.drarilor.dwpanolib.commons;

public class LiveRoom {

    private String client;
    private String password;
    private String roomName;
    private String playUrl;
    private String publishUrl;

    /**
     * Only the three identity fields are set here; playUrl and publishUrl stay null until their
     * setters run.
     */
    public LiveRoom(String client, String password, String roomName) {
        this.client = client;
        this.password = password;
        this.roomName = roomName;
    }

    public String getClient() {
        return client;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns null until setPlayUrl has been called, and getPublishUrl behaves the same way.
     */
    public String getPlayUrl() {
        return playUrl;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setPublishUrl(String publishUrl) {
        this.publishUrl = publishUrl;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
