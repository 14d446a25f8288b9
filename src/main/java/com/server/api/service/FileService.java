package com.server.api.service;

public class FileService {

    /** Uploads one file; the loader sends it as multipart. */
    public static class NewPostFileRequest {
    }
}
