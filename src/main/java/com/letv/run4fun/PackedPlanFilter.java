/*
 * Accepts every name ending in "o2.o", whatever the directory; the VoicePlayer argument is
 * ignored.
 */
package com.letv.run4fun;

import java.io.File;
import java.io.FilenameFilter;

final class PackedPlanFilter
        implements FilenameFilter
{
    PackedPlanFilter(VoicePlayer voicePlayer)
    {
    }

    public final boolean accept(File dir, String name)
    {
        return name.endsWith("o2.o");
    }
}
