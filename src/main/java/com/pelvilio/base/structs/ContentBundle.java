/*
 * Groups one content update: a version, the content files, the resource entries, a new-message
 * count and the elements to check for updates. The constructor stores the given list references as
 * they are.
 */
package com.pelvilio.base.structs;

import java.util.ArrayList;
import java.util.List;

public class ContentBundle {
    public long version;
    public ArrayList<ContentFile> files;
    public ArrayList<FileEntry> resources;
    public int newMessages;

    public ArrayList<SElementToCheckUpdate> elements;

    public ContentBundle(int id, long version, ArrayList<ContentFile> files, ArrayList<FileEntry> resources, int newMessages,  ArrayList<SElementToCheckUpdate> elements) {
        this.version = version;
        this.files = files;
        this.resources = resources;
        this.newMessages = newMessages;

        this.elements = elements;
    }
}
