/*
 * Holds a song path and a boolean flag exposed as name and flag; get_Title returns the last "/"
 * segment of the path it is given, so "a/b/song.mp3" gives "song.mp3".
 */
package com.solnemex.mypicstatus;

public class PVMS_Model_online {
    private boolean s_flag;

    private String title, song_path;

    public PVMS_Model_online(String song_path, boolean s_flag) {

        this.song_path = song_path;
        this.s_flag = s_flag;
    }

    public String getName() {
        return song_path;
    }

    public void setName(String song_path) {
        this.song_path = song_path;
    }

    public boolean getflag() {
        return s_flag;
    }

    public void setflag(boolean s_flag) {
        this.s_flag = s_flag;
    }

    public String get_Title(String song_path) {
        String[] parts = song_path.split("/");
        return parts[parts.length - 1];
    }
}
