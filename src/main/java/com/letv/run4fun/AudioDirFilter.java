/*
 * Filters a directory listing to entries whose name neither ends in .amr nor equals 1.
 */
package com.letv.run4fun;

import java.io.File;
import java.io.FilenameFilter;

final class AudioDirFilter
        implements FilenameFilter
{
    AudioDirFilter(VoicePlayer voicePlayer)
    {
    }

    public final boolean accept(File dir, String name)
    {
        return (!name.endsWith(".amr")) && (!name.equals("1"));
    }
}
