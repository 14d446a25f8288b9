package com.server.api.model;

import java.util.List;

/**
 * A city's schools, in groups by their initial letter.
 */
public class NewSchoolResult extends CommonReturn {

    public List<Data> data;

    public static class Data {

        public List<SchoolList> list;

        public static class SchoolList {
            public String letter;
            public String school_name;
        }
    }
}
