package com.letv.run4fun;

import java.io.File;
import java.io.FilenameFilter;

final class Mp3FileFilter
        implements FilenameFilter
{
    Mp3FileFilter(VoicePlayer voicePlayer)
    {
    }

    public final boolean accept(File dir, String name)
    {
        return name.endsWith("o2.o");
    }
}
