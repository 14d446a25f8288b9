package com.server.api.model;

/**
 * The reply to an upload: the id the server gave the file.
 */
public class NewFileInfo extends CommonReturn {

    public Data data;

    public static class Data {

        public File file;

        public static class File {
            public String id;
        }
    }
}
