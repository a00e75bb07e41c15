/*
 * Collects the files for an upload by form field, and refuses anything that is not an existing
 * regular file.
 */
package com.evmevik.messenger.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/** The files of a multipart upload, by form field name. */
public class RequestParams {

    /**
     * A LinkedHashMap keeps fields in the order put was first called; putting a repeated key
     * replaces the file but keeps its earlier position.
     */
    final Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) throw new FileNotFoundException(String.valueOf(file));
        files.put(key, file);
    }
}
