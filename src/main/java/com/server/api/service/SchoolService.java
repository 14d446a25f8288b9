package com.server.api.service;

/**
 * The school and forum requests. The loader posts each to the path of its class name, with its
 * fields as the form.
 */
public class SchoolService {

    /** The schools of a city. */
    public static class SchoolRequest {
        public String city;
    }

    /** Binds the user to a school of the city. */
    public static class LocationSchoolRequest {
        public String city;
        public String school_name;
    }

    /** A section's categories and a page of school names. */
    public static class PublishForumFenleiRequest {
        public String page;
        public String fenqu_id;
    }

    public static class AddNewForumRequest {
        public String title;
        public String categoy_id;
        public String content;
        public String fenqu_id;
        public String school_name;
        public String pic_id;
    }

    /** The same fields as a new post, for the post with this id. */
    public static class ForumEditRequest extends AddNewForumRequest {
        public String id;
    }

    public static class MyForumRequest {
    }

    public static class MyForumDeleteRequest {
        public String id;
    }
}
