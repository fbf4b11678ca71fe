/*
 * Collects file URLs of image files into JSON array text while acting as a listing filter that
 * accepts every name.
 */
package com.letv.run4fun;

import java.io.File;
import java.io.FilenameFilter;

final class ImageUrlCollector
        implements FilenameFilter
{
    /**
     * The caller must set this builder before listing; each matching image adds one URL and one
     * separator.
     */
    StringBuilder json;

    ImageUrlCollector(VoicePlayer voicePlayer)
    {
    }

    public final boolean accept(File dir, String name)
    {
        if ((name.endsWith(".svg")) || (name.endsWith(".gif")) || (name.endsWith(".png")) || (name.endsWith(".jpg"))) {
            this.json.append("file:///" + dir.getAbsolutePath() + "/" + name).append("\",\"");
        }
        return true;
    }
}
