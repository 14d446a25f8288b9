package com.server.api.model;

import java.util.List;

/**
 * The user's posts.
 */
public class MyForumResult extends CommonReturn {

    public List<MyForumItem> Data;

    public static class MyForumItem {
        public String id;
        public String fenqu_id;
        public String title;
        public String content;
        public String categoy_id;
        public String categoy;
        public String school_name;
        /** The image file ids, joined by commas, in the order of img_url. */
        public String pic_id;
        /** The images' server-relative paths. */
        public List<String> img_url;
    }
}
