package com.solnemex.mypicstatus;

public class PVMS_Model_online {
    private boolean s_flag;

    private String title, sono_path;

    public PVMS_Model_online(String sono_path, boolean s_flag) {

        this.sono_path = sono_path;
        this.s_flag = s_flag;
    }

    public String getName() {
        return sono_path;
    }

    public void setName(String sono_path) {
        this.sono_path = sono_path;
    }

    public boolean getflag() {
        return s_flag;
    }

    public void setflag(boolean s_flag) {
        this.s_flag = s_flag;
    }

    /**
     * Uses the argument, not the stored path; "a/b/c.mp3" gives "c.mp3", and text without a slash
     * is returned whole.
     */
    public String get_Title(String sono_path) {
        String[] string = sono_path.split("/");
        // split drops trailing empty parts, so "a/b/" gives "b", while "/" yields an empty array
        // and throws here.
        String title = string[string.length - 1];
        return title;
    }
}
