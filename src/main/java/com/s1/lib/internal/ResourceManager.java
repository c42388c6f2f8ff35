/*
 * Holds a plugin's strings in memory: addResource registers string files by directory, load parses
 * each of them from the class loader, and getString looks names up. Only the "string" type is kept
 * and other types are ignored. load must run after all addResource calls. A missing or unreadable
 * file is logged and skipped, and later files overwrite earlier entries with the same name.
 */
package com.s1.lib.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.s1.lib.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plugin's own strings, read from resource files shipped on the class path
 * ({@code dir/file}, each {@code <resources><string name="...">text</string></resources>}).
 */
public class ResourceManager {

    private final List<String> stringFiles = new ArrayList<String>();
    private final Map<String, String> strings = new HashMap<String, String>();

    /**
     * The context is not used.
     */
    public ResourceManager(Context context) {
    }

    public void addResource(String dir, String type, String[] files) {
        if ("string".equals(type)) {
            for (String file : files) {
                stringFiles.add(dir + "/" + file);
            }
        }
    }

    public void load() {
        for (String path : stringFiles) {
            // Looks the path up on the class path, not in Android assets or resources.
            InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                LogUtil.warn("ResourceManager", "missing " + path);
                continue;
            }
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Walks every event; on a string tag, nextText moves to its end tag, so the next
                // event is the one after it.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                        String name = parser.getAttributeValue(null, "name");
                        // A string tag with no name attribute is stored under a null key.
                        strings.put(name, parser.nextText());
                    }
                }
                in.close();
            } catch (Exception e) {
                // Entries read before the error stay loaded.
                LogUtil.warn("ResourceManager", "bad " + path + ": " + e);
            }
        }
    }

    /** The named string, or null when no loaded file has it. */
    public String getString(String name) {
        return strings.get(name);
    }

    /** Only strings are shipped, so there is no drawable to give. */
    public Drawable getDrawable(String name) {
        return null;
    }

    /** Only strings are shipped, so there is no colour to give. */
    public int getColor(String name) {
        return 0;
    }
}
