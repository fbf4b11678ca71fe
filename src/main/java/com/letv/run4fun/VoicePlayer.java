/*
 * Turns running figures and alerts into spoken announcements by queueing short audio clip names
 * and playing them one after another through a single MediaPlayer, and also handles user audio,
 * sprite, recording and GPX files. Each announcement method rereads the pace settings, fills
 * playQueue, then calls startPlaybackSession, which takes audio focus and raises every equalizer
 * band, and then playCurrent. PlaybackCompletionListener calls playNext after each clip until the
 * last one, when the saved band levels are restored and focus is released. The queue, its index
 * and the session flag are shared state, guarded by the synchronized methods.
 */
package com.letv.run4fun;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;

public final class VoicePlayer
{
    /**
     * Created lazily by getInstance and cleared by releaseInstance.
     */
    private static VoicePlayer instance = null;
    /**
     * Nonzero when the user pace audio setting is on; reloaded by each announcement method and
     * forced to 0 when the pace directory is missing.
     */
    private int paceEnabled;
    /**
     * Name of the user pace audio directory under getDirPath(3), used both for playback lookups
     * and for sharing or deleting that audio.
     */
    private String paceName;
    HomeActivity activity = null;
    /**
     * Clip names in play order; playCurrent plays the entry at queueIndex.
     */
    private LinkedList<String> playQueue;
    private MediaPlayer mediaPlayer = null;
    /**
     * Position of the clip now playing; playNext advances it and resets it to 0 when the queue
     * runs out.
     */
    private int queueIndex = 0;
    /**
     * Band levels saved before boosting and restored by stopPlaybackSession; allocated once from
     * the first equalizer's band count.
     */
    short[] bandLevels = null;
    Equalizer equalizer = null;
    AudioManager audioManager = null;
    /**
     * True between startPlaybackSession and stopPlaybackSession; it keeps a second start from
     * saving already boosted levels as the originals.
     */
    boolean audioFocused = false;
    VoiceRecorder voiceRecorder = null;
    String recordingDir = null;
    /**
     * Track file replayed by TrackReplayThread, which may replace an empty value with a default
     * path.
     */
    String trackPath;

    private VoicePlayer(HomeActivity homeActivity)
    {
        this.activity = homeActivity;
        this.playQueue = new LinkedList<String>();
    }

    /**
     * Returns the shared player, creating it with the given activity on the first call; later
     * calls ignore the argument.
     */
    public static synchronized VoicePlayer getInstance(HomeActivity homeActivity)
    {
        if (instance == null) instance = new VoicePlayer(homeActivity);
        return instance;
    }

    /**
     * Releases the player's MediaPlayer and equalizer and drops the instance, so the next
     * getInstance builds a fresh one.
     */
    static synchronized void releaseInstance() { if (instance != null) instance.releasePlayer(); instance = null; }

    /**
     * Copies source to target in 1444-byte chunks when source exists; a missing source does
     * nothing and any error is only printed.
     */
    public static void copyFile(String source, String target) {
        try {
            File sourceFile = new File(source);
            if (sourceFile.exists()) {
                InputStream input = new FileInputStream(source);

                FileOutputStream output = new FileOutputStream(target);

                byte[] buffer = new byte[1444];

                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) break;
                    output.write(buffer, 0, read);
                }

                output.close();
                input.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the old packed sprite archive and the loose files matched by PackedPlanFilter in the
     * audio directory, then shares either a track file directly or a zipped folder.
     */
    private void shareFile(String path, boolean packSprites) {
        deleteRecursively(new File(runapp.getDirPath(6) + "/svg.o2.o"));
        File[] packedFiles = new File(runapp.getDirPath(2) + "/audio").listFiles(new PackedPlanFilter(this));
        int count = packedFiles.length;
        for (int i = 0; i < count; i++) {
            File packedFile = packedFiles[i];
            // Only plain files are removed; subdirectories stay.
            if (!packedFile.isDirectory()) packedFile.delete();
        }

        runapp application = (runapp)this.activity.getApplication();

        // Track files are shared as they are, without zipping.
        if (path.endsWith(".bs.track")) {
            this.activity.shareWeChat(path);
        } else {
            this.paceName = application.getSetting("useraudiopace_name");
            String archiveName;
            // Sprites zip the given folder as svg.o3.o; otherwise the archive is named after the
            // given path with .o2.o appended, and the folder zipped is the current pace audio
            // directory.
            if (packSprites) {
                archiveName = "svg.o3.o";
            } else {
                archiveName = path + ".o2.o";
                path = runapp.getDirPath(3) + "/" + this.paceName;
            }
            File sourceDir = new File(path);
            // Nothing is zipped or shared when the folder is missing.
            if (sourceDir.exists())
            {
                String archivePath = runapp.getDirPath(3) + "/" + archiveName;
                try {
                    ZipUtils.zipFolder(sourceDir.getAbsolutePath(), archivePath);
                    this.activity.shareWeChat(archivePath);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Treats two files as equal when their lengths match and their first bytes, up to 51200,
     * match; for two 80000-byte files only bytes 0 to 51199 are compared. Any error gives false.
     */
    private static boolean isSameContent(File first, File second) {
        try {
            if (first.length() == second.length()) {
                int size = (int)first.length();
                if (size > 51200) size = 51200;
                FileInputStream firstInput = new FileInputStream(first);

                FileInputStream secondInput = new FileInputStream(second);

                byte[] firstBytes = new byte[size];
                byte[] secondBytes = new byte[size];
                firstInput.read(firstBytes);
                secondInput.read(secondBytes);
                firstInput.close();
                secondInput.close();
                return Arrays.equals(firstBytes, secondBytes);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues clips that speak a duration as number-plus-unit groups, skipping zero parts; 3725 s
     * gives hours 1, minutes 2, seconds 5, so queueNumber(1), _zh8, queueNumber(2), _zh9,
     * queueNumber(5), _zh10.
     */
    private void queueSpokenDuration(int totalSeconds) {
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            // Exactly two hours uses the single clip _zh12.mp3 instead of a number and unit.
            if (hours == 2) queueClip("_zh12.mp3"); else {
                queueNumber(hours);
                queueClip("_zh8.mp3");
            }
        }

        int minutes = totalSeconds % 3600 / 60;
        if (minutes > 0) {
            queueNumber(minutes);
            queueClip("_zh9.mp3");
        }

        int seconds = totalSeconds % 60;
        if (seconds > 0) {
            queueNumber(seconds);
            queueClip("_zh10.mp3");
        }
    }

    /**
     * Reads every sample of a track file and writes a GPX document: a waypoint at the first point,
     * then one trkpt per sample carrying its step count and UTC time.
     */
    private static void exportGpx(String trackFile, String gpxFile)
            throws IOException
    {
        TrackRecorder recorder = new TrackRecorder();
        recorder.open(trackFile);
        StringBuilder gpx = new StringBuilder(2097152);
        GpsPoint point = new GpsPoint();
        // first makes the waypoint and the opening trk and trkseg tags appear once, and decides at
        // the end whether they need closing.
        boolean first = true;
        long steps = 0L;
        gpx.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.0\"><name>irun gpx</name>\n");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();

        // readSample fills point; its return value is written as the steps attribute and a
        // negative value ends the loop.
        for (; ; ) { steps = recorder.readSample(point);
            if (steps < 0L) break;
            if (first) {
                gpx.append("<wpt lat=\"");
                gpx.append(point.latitude);
                gpx.append("\" lon=\"");
                gpx.append(point.longitude);
                gpx.append("\">\n");
                gpx.append("<ele>");
                gpx.append(point.altitude);
                gpx.append("</ele><name>irun</name></wpt>\n");
                gpx.append("<trk><name>irun</name><number>1</number><trkseg>");
            }
            first = false;

            gpx.append("<trkpt lat=\"");
            gpx.append(point.latitude);
            gpx.append("\" lon=\"");
            gpx.append(point.longitude);
            gpx.append("\" steps=\"");
            gpx.append(steps);
            gpx.append("\">\n");
            gpx.append("<ele>");
            gpx.append(point.altitude);
            gpx.append("</ele>\n");
            gpx.append("<time>");
            date.setTime(point.time);
            gpx.append(format.format(date));
            gpx.append("</time>\n</trkpt>\n");
        }

        // An empty track yields a gpx element with no trk element.
        if (!first) gpx.append("\n</trkseg>\n</trk>");
        gpx.append("\n</gpx>");

        File outputFile = new File(gpxFile);
        if (!outputFile.exists()) outputFile.createNewFile();
        FileOutputStream output = new FileOutputStream(outputFile);
        output.write(gpx.toString().getBytes());
        output.close();
    }

    /**
     * Speaks hours like queueSpokenDuration, but minutes and seconds each use one clip named by
     * the value; 125 s queues _2m.mp3 then _5s.mp3.
     */
    private void queueSimpleDuration(int totalSeconds) {
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            if (hours == 2) queueClip("_zh12.mp3"); else {
                queueNumber(hours);
                queueClip("_zh8.mp3");
            }
        }

        int minutes = totalSeconds % 3600 / 60;
        if (minutes > 0) queueClip("_" + minutes + "m.mp3");

        int seconds = totalSeconds % 60;
        if (seconds > 0) queueClip("_" + seconds + "s.mp3");
    }

    // Queues the digit clips and place-word clips that speak the given number.
    private void queueNumber(int number) {
        boolean hasHundreds = false;
        boolean hasThousands = false;
        // Thousands are spoken recursively, so 12345 queues the clips for 12 followed by _zh2.mp3,
        // then the rest for 345. Zero queues no clips at all.
        if (number >= 1000) {
            queueNumber(number / 1000);
            queueClip("_zh2.mp3");
            hasThousands = true;
        }
        number %= 1000;
        if (number >= 100) {
            queueClip("_" + number / 100 + ".mp3");
            queueClip("_zh1.mp3");
            hasHundreds = true;
        } else if (hasThousands) {
            if (number == 0) return;
            queueClip("_0.mp3");
        }

        int tens;
        tens = number % 100;
        if (tens >= 10) {
            // A tens digit of 1 is not spoken, so 15 queues _zh0 then _5, while 25 queues _2,
            // _zh0, _5.
            if (tens / 10 > 1) queueClip("_" + tens / 10 + ".mp3");
            queueClip("_zh0.mp3");
        } else if (hasHundreds) {
            if (tens == 0) return;
            queueClip("_0.mp3");
        }

        number = tens % 10;
        if (number != 0) queueClip("_" + number + ".mp3");
    }

    /**
     * Stops playback and frees the player's resources; called by releaseInstance, which then drops
     * this instance.
     */
    private synchronized void releasePlayer()
    {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) this.mediaPlayer.stop();
            // The session must end before the equalizer is released because stopPlaybackSession
            // restores band levels through it.
            if (this.audioFocused) stopPlaybackSession();
            if (this.equalizer != null) this.equalizer.release();
            this.mediaPlayer.release();
        }
    }

    /**
     * Plays the clip at queueIndex, preferring a user recording named clip plus .amr in the pace
     * directory when pace audio is on, so _5.mp3 looks for _5.mp3.amr there; otherwise the clip is
     * opened from the audio assets. Requires startPlaybackSession to have created mediaPlayer.
     */
    private void playCurrent()
    {
        try {
            // reset returns the player to idle so a new data source can be set after the previous
            // clip.
            this.mediaPlayer.reset();
            String clip = this.playQueue.get(this.queueIndex);
            boolean useAsset = true;

            if (this.paceEnabled != 0) {
                String customPath = runapp.getDirPath(3) + "/" + this.paceName + "/" + clip + ".amr";
                if (new File(customPath).exists()) {
                    this.mediaPlayer.setDataSource(customPath);
                    useAsset = false;
                }
            }

            if (useAsset) {
                AssetFileDescriptor descriptor = this.activity.getAssets().openFd("audio/" + clip);
                this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            }

            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queueClip(String clip) {
        try {
            this.playQueue.addLast(clip);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on each clip completion: plays the next clip, or after the last one ends the session
     * and empties the queue. With three clips, completions at index 0 and 1 play clips 1 and 2;
     * the completion at index 2 clears.
     */
    final synchronized void playNext()
    {
        if (this.queueIndex < this.playQueue.size() - 1) {
            this.queueIndex += 1;
            playCurrent();
        } else {
            stopPlaybackSession();
            this.playQueue.clear();
            this.queueIndex = 0;
        }
    }

    /**
     * Deletes the file or directory tree at path if it exists.
     */
    private void deletePath(String path) {
        File file = new File(path);
        if (file.exists()) deleteRecursively(file);
    }

    /**
     * Requests transient, ducking audio focus, creates the MediaPlayer and equalizer on first use,
     * saves each band's current level and sets every band to the top of the range. Does nothing
     * while a session is already active.
     */
    private synchronized void startPlaybackSession()
    {
        if (!this.audioFocused) {
            if (this.audioManager == null) {
                this.audioManager = ((AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE));
            }
            this.audioFocused = true;
            this.audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            if (this.mediaPlayer == null) {
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            }
            // The equalizer is attached to the player's audio session with priority 0.
            if (this.equalizer == null) this.equalizer = new Equalizer(0, this.mediaPlayer.getAudioSessionId());
            this.equalizer.setEnabled(true);
            short bandCount = this.equalizer.getNumberOfBands();
            if (this.bandLevels == null) this.bandLevels = new short[bandCount];
            // Index 1 of the level range is its upper bound.
            short maxLevel = this.equalizer.getBandLevelRange()[1];

            for (short band = 0; band < bandCount; band++) {
                this.bandLevels[band] = this.equalizer.getBandLevel(band);
                this.equalizer.setBandLevel(band, maxLevel);
            }
        }
    }

    /**
     * Moves the image files in dirPath into the sprite directory and returns whether any image was
     * found; the directory is deleted when it held no .amr or .mp3 files, and an unlistable
     * directory gives false.
     */
    private boolean moveMediaFiles(String dirPath)
    {
        File dir = new File(dirPath);
        MediaCountFilter mediaCountFilter = new MediaCountFilter(this);
        File[] images = dir.listFiles(mediaCountFilter);
        if (images == null) return false;
        int count = images.length;
        for (int n = 0; n < count; n++) {
            File image = images[n];
            boolean duplicate = false;
            File target = new File(runapp.getDirPath(6) + "/" + image.getName());
            int index = 0;
            // On a name clash the file is skipped if its content matches; otherwise numeric
            // prefixes are tried, so a.png becomes 0a.png, then 1a.png and so on.
            while (target.exists()) {
                duplicate = isSameContent(target, image);
                if (duplicate) break;
                target = new File(runapp.getDirPath(6) + "/" + index + image.getName());
                index += 1;
            }
            // Duplicates stay in the source directory, which is later removed only if it has no
            // audio.
            if (!duplicate) image.renameTo(target);
        }

        if (mediaCountFilter.audioCount == 0) deleteRecursively(dir);
        return mediaCountFilter.imageCount > 0;
    }

    /**
     * Restores the saved band levels and gives up audio focus; it relies on equalizer, bandLevels
     * and audioManager having been set by startPlaybackSession.
     */
    private synchronized void stopPlaybackSession()
    {
        short bandCount = this.equalizer.getNumberOfBands();
        for (short band = 0; band < bandCount; band++) {
            this.equalizer.setBandLevel(band, this.bandLevels[band]);
        }
        this.audioManager.abandonAudioFocus(null);
        this.audioFocused = false;
    }

    /**
     * Plays one alert clip chosen by alertIndex modulo 7, followed by x.amr for every index but 0;
     * 9 gives _2.mp3 then x.amr, and 6 plays x.amr twice.
     */
    final synchronized void playPaceAlert(int alertIndex) {
        runapp application = (runapp)this.activity.getApplication();
        // Pace settings are reread on each announcement so a changed setting applies to the next
        // one.
        this.paceEnabled = Integer.valueOf(application.getSetting("useraudiopace")).intValue();
        this.paceName = application.getSetting("useraudiopace_name");
        String[] clips = { "_zh4.mp3", "_1.mp3", "_2.mp3", "_3.mp3", "_4.mp3", "_5.mp3", "x.amr" };
        alertIndex %= 7;
        this.playQueue.clear();
        this.queueIndex = 0;
        queueClip(clips[alertIndex]);
        if (alertIndex != 0) queueClip("x.amr");
        startPlaybackSession();
        playCurrent();
    }

    /**
     * Replaces the queue with interval clips chosen by type: -1 and 0 queue one clip, 1 adds one
     * duration, 2 adds two durations separated by a clip. Durations use the per-value minute and
     * second clips; other types queue nothing.
     */
    final synchronized void playIntervalAnnouncement(int type, int firstSeconds, int secondSeconds) {
        this.activity.gpsService.requestReset();
        runapp application = (runapp)this.activity.getApplication();
        this.paceEnabled = Integer.valueOf(application.getSetting("useraudiopace")).intValue();
        this.paceName = application.getSetting("useraudiopace_name");
        this.playQueue.clear();
        this.queueIndex = 0;
        switch (type) {
            default:
                break;
            case -1:
                queueClip("_interm0.mp3");
                break;
            case 0:
                queueClip("_interm1.mp3");
                break;
            case 1:
                queueClip("_interm2.mp3");
                queueSimpleDuration(firstSeconds);
                break;
            case 2:
                queueClip("_interm3.mp3");
                queueSimpleDuration(firstSeconds);
                queueClip("_interm4.mp3");
                queueSimpleDuration(secondSeconds);
        }
        startPlaybackSession();
        playCurrent();
    }

    /**
     * Speaks the distance in kilometres with one decimal, then the elapsed duration and, when pace
     * is not negative, the pace. A negative distance is read from the tracker; clearQueue 1
     * replaces the queue, any other value appends to it.
     */
    final synchronized void playDistanceAnnouncement(int distance, int duration, int pace, int clearQueue)
    {
        this.activity.gpsService.requestReset();
        if (distance < 0) distance = (int)this.activity.gpsService.tracker.distance;
        runapp application = (runapp)this.activity.getApplication();
        this.paceEnabled = Integer.valueOf(application.getSetting("useraudiopace")).intValue();
        this.paceName = application.getSetting("useraudiopace_name");
        String paceDirPath = runapp.getDirPath(3) + "/" + this.paceName;
        File paceDir = new File(paceDirPath);
        // A missing pace directory turns pace audio off and saves that choice to the settings.
        if (!paceDir.exists()) {
            this.paceEnabled = 0;
            application.putSetting("useraudiopace", "0");
        }
        if (clearQueue == 1) {
            this.playQueue.clear();
            this.queueIndex = 0;
        }
        queueClip("_zh5.mp3");
        // Three exact distances use dedicated clips instead of a spoken number.
        if (distance == 2000) queueClip("_zh13.mp3");
        else if (distance == 42195) queueClip("_zh42.mp3");
        else if (distance == 21097) queueClip("_zh21.mp3");
        else {
            // 5300 m gives kilometers 5 and tenths 3, queueing the clips for 5, then _zh3, _3,
            // _zh6; 300 m adds _0 before _zh3 because kilometers is 0; below 100 m only _0 is
            // queued.
            if (distance >= 100) {
                int tenths = distance % 1000 / 100;
                int kilometers = distance / 1000;
                queueNumber(kilometers);
                if (tenths != 0) {
                    if (kilometers <= 0) queueClip("_0.mp3");
                    queueClip("_zh3.mp3");
                    queueClip("_" + tenths + ".mp3");
                }
            } else {
                queueClip("_0.mp3");
            }
            queueClip("_zh6.mp3");
        }
        queueClip("_zh7.mp3");
        // With pace audio the number-plus-unit clips are used; otherwise the per-value minute and
        // second clips.
        if (this.paceEnabled != 0)
            queueSpokenDuration(duration);
        else {
            queueSimpleDuration(duration);
        }
        if (pace >= 0) {
            queueClip("_zh11.mp3");
            if (this.paceEnabled != 0)
                queueSpokenDuration(pace);
            else {
                queueSimpleDuration(pace);
            }
        }

        // Playback starts only when queueIndex is 0; at any other index the appended clips are
        // reached through playNext.
        if (this.queueIndex == 0) {
            startPlaybackSession();
            playCurrent();
        }
    }
    /**
     * Deletes a file, or a directory after deleting its children depth first; a path that is
     * neither is left alone.
     */
    final void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        }
        else if (file.isDirectory()) {
            File[] children = file.listFiles();

            // A directory that cannot be listed or is empty is deleted directly.
            if ((children == null) || (children.length == 0)) {
                file.delete();
                return;
            }

            for (int i = 0; i < children.length; i++) {
                deleteRecursively(children[i]);
            }
            file.delete();
        }
    }

    /**
     * Exports one track, or every track from TrackRecorder.listTrackFiles when the argument is
     * empty, to its name plus .gpx in IRUN4FUN/gpx, showing a message per file and one at the end.
     * A failure on one file is printed and the rest continue.
     */
    final void exportGpxFiles(String trackFile) {
        String gpxDir = runapp.getStoragePath() + "/IRUN4FUN/gpx";
        File gpxDirFile = new File(gpxDir);
        if (!gpxDirFile.exists()) gpxDirFile.mkdirs();
        File[] trackFiles;
        if (!trackFile.equals(""))
            trackFiles = new File[] { new File(trackFile) };
        else
            trackFiles = TrackRecorder.listTrackFiles();
        int count = trackFiles.length;
        for (int i = 0; i < count; i++) {
            File track = trackFiles[i];
            try {
                String gpxPath = gpxDir + "/" + track.getName() + ".gpx";
                this.activity.showMessage("正在导出" + track.getName());
                exportGpx(track.getAbsolutePath(), gpxPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.activity.showMessage("GPX数导出完毕，请到IRUN4FUN/gpx下面查看");
    }

    final String buildSvgList() {
        String emptyList = "[]";
        try
        {
            String[] assetNames = this.activity.getAssets().list("svg");

            File spriteDir = new File(runapp.getDirPath(6));

            ImageUrlCollector imageUrlCollector = new ImageUrlCollector(this);
            imageUrlCollector.json = new StringBuilder(20480);
            imageUrlCollector.json.append("[\"");
            for (int i = 0; i < assetNames.length; i++) {
                imageUrlCollector.json.append("./svg/" + assetNames[i]).append("\",\"");
            }
            imageUrlCollector.json.append("\",\"");
            spriteDir.listFiles(imageUrlCollector);
            imageUrlCollector.json.append("x\"]");
            return imageUrlCollector.json.toString();
        }
        catch (IOException e) {
            e.printStackTrace();
        }return emptyList;
    }

    final void deleteListedPaths(String json)
    {
        try
        {
            JSONArray paths = new JSONArray(json);

            for (int i = 0; i < paths.length(); i++) {
                String path = paths.getString(i);
                if (path.startsWith("file:////")) path = path.substring(8);
                deletePath(path);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Records into directory 1 under getDirPath(3), which saveRecording later renames; the
     * recorder is created once and reused.
     */
    public final synchronized void startRecording() {
        this.recordingDir = (runapp.getDirPath(3) + "/1");
        File dir = new File(this.recordingDir);
        if (!dir.exists()) dir.mkdirs();
        if (this.voiceRecorder == null) this.voiceRecorder = new VoiceRecorder(this);
        this.voiceRecorder.startRecording();
    }

    /**
     * Copies each listed sprite file into a fresh tmpsprite folder and shares that folder zipped
     * as svg.o3.o through shareFile.
     */
    final void shareSprites(String json) {
        // Removing the old folder first keeps files from earlier shares out of the archive.
        deletePath(runapp.getDirPath(6) + "/tmpsprite");
        runapp.ensureDir("/IRUN4FUN/sprite/tmpsprite");
        try {
            JSONArray paths = new JSONArray(json);
            for (int i = 0; i < paths.length(); i++) {
                String path = paths.getString(i);
                if (path.startsWith("file:////"))
                    path = path.substring(8);
                File source = new File(path);
                String targetPath = runapp.getDirPath(6) + "/tmpsprite/" + source.getName();
                WebBridge.fcp(source, new File(targetPath));
            }
            shareFile(runapp.getDirPath(6) + "/tmpsprite", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the pace audio directory named by the current setting.
     */
    final void deleteUserAudio() {
        this.paceName = ((runapp)this.activity.getApplication()).getSetting("useraudiopace_name");
        deletePath(runapp.getDirPath(3) + "/" + this.paceName);
    }

    /**
     * Zips the current pace audio directory; path only names the archive.
     */
    final void shareUserAudio(String path) {
        shareFile(path, false);
    }

    // Returns 0 when the archive brought images, 1 when it did not, -1 on failure.
    final int unzipAudio(String zipPath) {
        int result = 0;
        try {
            // The trailing separator on the canonical target keeps a sibling such as target2 from
            // passing the prefix checks below.
            String targetDir = runapp.getDirPath(3);
            String canonicalTarget = new File(targetDir).getCanonicalPath() + File.separator;

            ZipInputStream zipInput = new ZipInputStream(new FileInputStream(zipPath));

            while (true) {
                ZipEntry entry = zipInput.getNextEntry();

                if (entry == null) break;
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    // Directory entry names end with a slash, which is removed.
                    String dirName = entryName.substring(0, entryName.length() - 1);
                    File dir = new File(targetDir + File.separator + dirName);
                    // entries that would end up outside the target directory are skipped
                    if (!dir.getCanonicalPath().startsWith(canonicalTarget)) continue;
                    dir.mkdirs();
                } else {
                    File outFile = new File(targetDir + File.separator + entryName);
                    if (!outFile.getCanonicalPath().startsWith(canonicalTarget)) continue;
                    File parentDir = outFile.getParentFile();
                    if (!parentDir.exists()) parentDir.mkdirs();
                    outFile.createNewFile();

                    FileOutputStream output = new FileOutputStream(outFile);

                    byte[] buffer = new byte[1024];
                    while (true)
                    {
                        int read = zipInput.read(buffer);
                        if (read == -1) break;
                        output.write(buffer, 0, read);
                        output.flush();
                    }

                    output.close();
                }
            }
            zipInput.close();
            // Images are looked for only in tmpsprite under the extraction directory, so an
            // archive without that folder gives 1.
            if (!moveMediaFiles(runapp.getDirPath(3) + "/tmpsprite")) result = 1;
        }
        catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Returns a JSON array of the subdirectory names under audio in getDirPath(2), leaving out
     * names ending in .amr and the name 1.
     */
    final String listAudioDirs() {
        File audioDir = new File(runapp.getDirPath(2) + "/audio");
        File[] entries = audioDir.listFiles(new AudioDirFilter(this));
        JSONArray names = new JSONArray();
        int count = entries.length;
        for (int i = 0; i < count; i++) {
            File entry = entries[i];
            if (entry.isDirectory())
                names.put(entry.getName());
        }
        return names.toString();
    }

    public final synchronized void stopRecording()
    {
        // Does nothing if recording was never started.
        if (this.voiceRecorder != null) this.voiceRecorder.stopRecording();
    }

    /**
     * Renames recording directory 1 to the given name, replacing any existing entry of that name;
     * without a recording nothing happens.
     */
    public final void saveRecording(String name)
    {
        File recordingDirFile = new File(runapp.getDirPath(3) + "/1");

        if (recordingDirFile.exists()) {
            String targetPath = runapp.getDirPath(3) + "/" + name;
            File target = new File(targetPath);
            if (target.exists()) deleteRecursively(target);
            recordingDirFile.renameTo(target);
        }
    }

    public final void startTrackReplay(String path) {
        // Replay starts only when runapp.tampered is set; otherwise the call returns at once.
        if (!runapp.tampered) return;
        this.trackPath = path;
        new TrackReplayThread(this).start();
    }
}
