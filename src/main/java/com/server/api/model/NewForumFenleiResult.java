package com.server.api.model;

import java.util.List;

/**
 * A forum section's categories and one page of school names.
 */
public class NewForumFenleiResult extends CommonReturn {

    public Data data;

    public static class Data {

        public List<Postcategory> postcategory;
        public List<String> school_name;

        public static class Postcategory {
            public String id;
            public String title;
        }
    }
}
