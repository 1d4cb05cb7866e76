package app.game.render;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plays effects on a ring of AudioTrack channels, one thread per play, and music through a single
 * MediaPlayer. After release() the channel, track and slot arrays are null, so the instance cannot
 * be used again.
 */
public class SoundManager
{
    /** default number of sound channels to be created */
    private static final int DEFAULT_NUM_CONCURRENT = 5;
    /** channels for playing sound */
    SoundChannel[] channels = new SoundChannel[DEFAULT_NUM_CONCURRENT];
    /** number of sound channels to be created */
    int channelCount = DEFAULT_NUM_CONCURRENT;
    /** current volume level */
    float volume = 1.0f;
    /** maximum volume level dynamically obtained */
    int maxVolume = 1;
    MediaPlayer mediaPlayer; // 播放媒体控制
    /** flag that is set when music was playing when it was paused */
    boolean musicWasPlaying = false;
    /** sound data stored in a HashMap, referenced by resource IDs */
    HashMap<Integer, SoundData> sounds; // 播放数据
    /** next channel in the ring */
    int nextChannel = 0;
    /** array of audio tracks */
    AudioTrack tracks[] = new AudioTrack[DEFAULT_NUM_CONCURRENT];
    /** context of this class */
    Context context; // 上下文
    /** audio manager object to read sound volume */
    AudioManager audioManager;
    /** currently playing music */
    int musicResId; // 播放ID
    /** flag that indicates w/ or w/out sound */
    public boolean soundEnabled = true; // 音源开关
    /** flag indicating that the vibration is enabled or not */
    public boolean vibrateEnabled = true; // 震动开关
    /** slot data set */
    SoundSlot[] slots = new SoundSlot[DEFAULT_NUM_CONCURRENT];
    /** pointer to the vibrator object */
    Vibrator vibrator; // 震动控制

    /**
     * Restarts the sounds saved by refreshSlots() and the paused music.
     */
    public void resumeAll()
    {
        // Each channel is stopped, then restarted from what refreshSlots() saved. refreshSlots()
        // must run before pauseAll(), because stopChannel() marks every channel idle and a later
        // refresh would record nothing to resume.
        for (int i = 0; i < channelCount; i++)
        {
            stopChannel(i);

            synchronized (channels[i])
            {
                if (slots[i].active)
                {
                    // startThread() does nothing unless the state is already PLAYING, so it is set
                    // first.
                    channels[i].state = SoundChannel.STATE_PLAYING;

                    channels[i].soundResId = slots[i].resId;
                    channels[i].loadSound();
                    // The saved position is the playback head in frames; run() turns it into the
                    // byte offset past the header that it writes from.
                    channels[i].writeOffset = slots[i].position;
                    channels[i].startThread(slots[i].loopCount);

                }
            }

        }

        if (mediaPlayer != null)
        {
            if (musicWasPlaying)
            {
                mediaPlayer.start();
                // Cleared so the music is resumed only once per pause.
                musicWasPlaying = false;
            }
        }
    }

    /**
     * Stops every channel without saving positions; call refreshSlots() first if the sounds should
     * come back in resumeAll().
     */
    public void pauseAll()
    {
        for (int i = 0; i < channelCount; i++)
        {
            stopChannel(i);
        }

        pauseMusic();
    }

    /**
     * Releases all sounds, the music player, the audio manager and the vibrator.
     */
    public void release()
    {
        if (sounds != null)
        {
            sounds.clear();
        }
        sounds = null;

        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        mediaPlayer = null;

        if (audioManager != null)
        {
            audioManager.unloadSoundEffects();
        }
        audioManager = null;

        if (vibrator != null)
        {
            try
            {
                vibrator.cancel();
            }
            catch (Exception ex)
            {
            }
        }
        vibrator = null;

        // Each channel is reset before the arrays are dropped, so its track is stopped and its
        // state set idle, which ends a running playback loop; the track is then released.
        for (int i = 0; i < channelCount; i++)
        {
            if (channels[i] != null)
            {
                channels[i].reset();
            }
            if (tracks[i] != null)
            {
                tracks[i].release();
            }
            tracks[i] = null;
            channels[i] = null;
        }
        tracks = null;
        channels = null;

        if (slots != null)
        {
            slots = null;
        }
        Log.d("snd end", "del ed");
    }

    /**
     * Selects the sound with passed resource ID in the next channel in ring.
     * @param resId The integer representation of the resource ID.
     */
    // 游戏物品音源开启
    public void playEffect(final int resId)
    {
        // Effects are skipped while sound is off, including after setVolume(0).
        if (!soundEnabled)
        {
            return;
        }

        // channel 0 is skipped
        if (nextChannel < 1)
        {
            nextChannel = 1;
        }
        // run() swaps in a new AudioTrack for the channel, so tracks[] holds the one last used.
        // The placeholders from the constructor keep this call non-null before the first play.
        if (tracks[nextChannel].getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
        {
            stopChannel(nextChannel);
        }
        // Iterations 0 plays the effect once.
        channels[nextChannel].play(context, tracks[nextChannel], resId, 0);

        // Advances the ring: with 5 channels, 4 becomes 0, which the check above turns into 1, so
        // effects cycle through 1..4.
        nextChannel = ++nextChannel % channelCount;
    }

    /**
     * 暂停背景音乐
     */
    public void pauseMusic()
    {
        if (mediaPlayer == null)
        {
            return;
        }

        // Reset first so resumeAll() restarts only music that was actually playing.
        musicWasPlaying = false;
        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            musicWasPlaying = true;
        }
    }

    /***
     * Plays the background music, looping it when loop is true.
     */
    public void loopMusic(boolean loop)
    {
        if (!soundEnabled)
        {
            return;
        }

        if (mediaPlayer == null)
        {
            return;
        }
        // Looping is applied even when music is already playing; the volume is only set when
        // playback starts here.
        mediaPlayer.setLooping(loop);
        if (mediaPlayer.isPlaying())
        {
            return;
        }

        mediaPlayer.setVolume(getVolume(), getVolume());

        // play the background music
        mediaPlayer.start();
    }

    /**
     * 立即启动震动功能。需要权限象声明一样::uses-permission android:name="android.permission.VIBRATE"
     * @param milliseconds {@code int} 振动时间
     */
    public void vibrate(final int milliseconds)
    {
        if (vibrateEnabled)
        {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Starts a vibration pattern.
     * <p>
     * Needs permission android.permission.VIBRATE
     * @param  pattern {@code long[]} 振动模式：开 / 关的持续时间（毫秒）交替排列，第 0 个值是该模式开始之前等待的毫秒数
     * @param  repeat {@code int} 模式中开始重复的索引，-1 为不重复
     */
    public void vibratePattern(long[] pattern, int repeat)
    {
        if (vibrateEnabled)
        {
            vibrator.vibrate(pattern, repeat);
        }
    }

    /**
     * Enables or disables the devices vibrator.
     * @param  enabled {@code boolean} flag that indicates the state of the vibrator.
     */
    public void setVibrateEnabled(boolean enabled)
    {
        vibrateEnabled = enabled;
    }

    /**
     * Sets the main volume and turns sound on|off (off when the volume is 0.0f).
     * @param value {@code float} volume level, clamped to 0.0f..1.0f.
     * @return {@code float} 设定 volume level.
     */
    public float setVolume(float value)
    {
        // Example: 1.5 is clamped to 1.0, and -0.2 to 0.0, which also turns sound off.
        if (value < 0.0f)
        {
            value = 0.0f;
        }
        else if (value > 1.0f)
        {
            value = 1.0f;
        }

        // The new volume reaches a channel when its next track is created, and the music on the
        // next loopMusic() start.
        volume = value;

        // Any non-zero volume turns sound back on, overriding an earlier soundEnabled = false.
        soundEnabled = (value != 0.0f);

        return value;
    }

    /**
     * 获取主音量控制的最后一个值集
     * @return {@code float} value 音量设置
     */
    public float getVolume()
    {
        return volume;
    }

    /**
     * Stops all sounds being played at this moment.
     */
    public void stopAll()
    {
        for (int i = 0; i < channelCount; i++)
        {
            stopChannel(i);
        }

        stopMusic();
    }

    public void stopChannel(int c)
    {
        if (channels[c].track != null)
        {
            // stop() throws IllegalStateException on an uninitialized track, hence the state
            // check.
            if (channels[c].track.getState() == AudioTrack.STATE_INITIALIZED)
            {
                channels[c].track.stop();
            }
        }

        // Zeroing loopCount and leaving PLAYING ends the run() loop after its current pass.
        channels[c].loopCount = 0;
        channels[c].state = SoundChannel.STATE_IDLE;
    }

    /**
     * Sets a new music to be played (just when music resource id is different).
     * @param resId The integer representation of the resource ID.
     */
    public void setMusic(int resId)
    {
        if (mediaPlayer != null)
        {
            // The same id keeps the current player, so repeated calls do not restart the music.
            if (musicResId == resId)
            {
                return;
            }

            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        musicResId = resId;
        // MediaPlayer.create returns null on failure; the music methods then return early.
        mediaPlayer = MediaPlayer.create(context, musicResId);
    }

    /**
     * Stops background music.
     */
    public void stopMusic()
    {
        // Cleared so resumeAll() does not try to restart released music.
        musicWasPlaying = false;
        if (mediaPlayer == null)
        {
            return;
        }

        mediaPlayer.stop();
        mediaPlayer.release();

        mediaPlayer = null;
        musicResId = -1;
    }

    /**
     * Saves the playback state of each channel into its slot.
     */
    public void refreshSlots()
    {
        for (int i = 0; i < channelCount; i++)
        {
            // Reads channels[i].track, which run() keeps equal to tracks[i].
            slots[i].update(channels[i], channels[i].track);
        }
    }

    /**
     * Initializes the maximum volume of the audio manager class.
     * @param context the application context.
     */
    public SoundManager(Context context)
    {
        super();
        this.context = context;
        sounds = new HashMap<Integer, SoundData>();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        int sampleRate = 44100;
        // Sized for stereo, which is at least what the mono placeholders below need.
        int minBufferSize = android.media.AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        for (int i = 0; i < channelCount; i++)
        {
            // Placeholder track; on first play, run() releases it and creates one that matches the
            // sound file's format.
            tracks[i] = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

            channels[i] = new SoundChannel();
            channels[i].index = i;
            channels[i].owner = this;

            // All slots start inactive, so resumeAll() before any refreshSlots() only resumes
            // music.
            slots[i] = new SoundSlot(i, false, 0, 0, 0, 0);
        }

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        volume = 1.0f;
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * called when the garbage collector has detected that this class is no longer used. It is used to properly dispose
     * any used object (e.g., sound assets and the audio manager).
     * @throws java.lang.Throwable An unexpected exception has been thrown.
     * @see java.lang.Object#finalize()
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        // Repeats part of release(); every field is null-checked because release() may already
        // have run.
        if (sounds != null)
        {
            sounds.clear();
        }
        sounds = null;

        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        mediaPlayer = null;

        if (audioManager != null)
        {
            audioManager.unloadSoundEffects();
        }
        audioManager = null;

        if (tracks != null)
        {
            for (int i = 0; i < channelCount; i++)
            {
                tracks[i] = null;
            }
        }
        tracks = null;
    }

    // sound data container
    class SoundData
    {
        /**
         * The whole raw resource, including its 44-byte header.
         */
        byte[] bytes;
        /**
         * channelConfig and encoding hold AudioFormat constants ready for AudioTrack, not raw
         * values from the file.
         */
        int channelConfig;
        int encoding;
        int sampleRate;

        public SoundData(int length)
        {
            bytes = new byte[length];
            channelConfig = 0;
            encoding = 0;
            sampleRate = 0;
        }
    }

    // 保存的通道播放状态
    class SoundSlot
    {
        int index;
        boolean active;
        int resId;
        /**
         * Playback head in frames at the time of the last refreshSlots().
         */
        int position;
        int loopCount;
        int pauseMs;

        public SoundSlot(int index, boolean active, int resId, int position, int loopCount, int pauseMs)
        {
            super();
            this.index = index;
            this.active = active;
            this.resId = resId;
            this.position = position;
            this.loopCount = loopCount;
            this.pauseMs = pauseMs;
        }

        public void update(SoundChannel channel, AudioTrack track)
        {
            if (track == null || channel == null)
            {
                // A missing channel or track is saved as inactive, so resumeAll() leaves that
                // channel silent.
                active = false;
                resId = 0;
                position = 0;
                loopCount = 0;
                pauseMs = 0;
                return;
            }

            if (channel.state == SoundChannel.STATE_PLAYING)
            {
                active = true;
                resId = channel.soundResId;
                if (track.getState() == AudioTrack.STATE_INITIALIZED)
                {
                    // The head position is only read from an initialized track.
                    position = track.getPlaybackHeadPosition();
                }
                else
                {
                    position = 0;
                }

                loopCount = channel.loopCount;

                pauseMs = channel.pauseMs;

            }
            else
            {
                active = false;
                resId = 0;
                position = 0;
                loopCount = 0;
                pauseMs = 0;
            }
        }
    }

    // 声源渠道。

    public class SoundChannel implements Runnable
    {
        /** 播放状态:【闲置】 */
        public final static int STATE_IDLE = 0; // 空闲
        /** 播放状态:【播放】 */
        public final static int STATE_PLAYING = 1; // 回放

        /** SoundManager是渠道的所有者 */
        SoundManager owner;
        /** 应用程序上下文。 */
        Context context;
        /** AudioTrack 对象将用于播放声音。 */
        AudioTrack track;
        /** 这个渠道的当前音量。 */
        float channelVolume;
        /** 声源数据的字节大小。 */
        int dataLength;
        /** 声源数据。 */
        SoundData soundData;
        /** 播放位置。 */
        int playPosition;
        /** 用于反复播放声音的循环计数器。 */
        int loopCount;
        /**
         * Delay in milliseconds inserted between repeats while loops remain.
         */
        int pauseMs = 0;
        /**
         * 此通道的状态 State==0: 空闲 State==1: 回放
         */
        public int state;
        Thread thread;

        /**
         * 渠道的索引
         */
        public int index = 0;
        /** 用于写入音频输出跟踪 ，作为游标的当前数据的存储位置的偏移量。 */
        int writeOffset;
        /** 原始资源的输入流。 */
        InputStream rawStream;
        /** 用于访问原始音频数据的文件输入流。 */
        DataInputStream dataStream;
        /** 此通道的当前声源 ID。 */
        int soundResId;
        /** 最小 buffer 大小。 */
        int minBufferSize = android.media.AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT
            );
        /**
         * Set when the playback head stays at 0 even after a flush.
         */
        private boolean threadError;
        boolean finished = false;

        /**
         * 设置按游戏音量。
         */
        public void applyVolume()
        {
            synchronized (this)
            {
                // Uses the manager's current volume, so a change applies each time a track is
                // created.
                channelVolume = SoundManager.this.getVolume();
                track.setStereoVolume(channelVolume, channelVolume);
            }
        }

        /**
         * 读取声源数据（已缓存则直接使用）。
         * @return boolean 成功
         */
        public boolean loadSound()
        {
            synchronized (this)
            {

                soundData = null;
                // Each resource id is read once and cached in the manager's map; later plays reuse
                // the same bytes.
                if (sounds.containsKey(soundResId))
                {
                    soundData = sounds.get(soundResId);
                    dataLength = soundData.bytes.length;
                    return true;
                }

                // not in HashMap, must be read from raw resource and stored
                // in HashMap first!
                try
                {
                    // The size comes from available(); the data is then read in full from the same
                    // stream, which is closed.
                    rawStream = context.getResources().openRawResource(soundResId);
                    dataLength = rawStream.available();
                    soundData = new SoundData(dataLength);
                    dataStream = new DataInputStream(rawStream);
                    dataStream.readFully(soundData.bytes);
                    dataStream.close();

                    // Offsets follow the canonical 44-byte WAV header: channel count at 22, sample
                    // rate at 24, bits per sample at 34. Anything but 8 bits is treated as 16-bit,
                    // anything but mono as stereo.
                    int vBitDepth = ByteReader.readShort(soundData.bytes, 34);
                    if (vBitDepth == 8)
                    {
                        // 8位声音
                        soundData.encoding = AudioFormat.ENCODING_PCM_8BIT;
                    }
                    else
                    {
                        // 16位声音
                        soundData.encoding = AudioFormat.ENCODING_PCM_16BIT;
                    }

                    int vChannel = ByteReader.readShort(soundData.bytes, 22);
                    if (vChannel == 1)
                    {
                        // 单声
                        soundData.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    }
                    else
                    {
                        // 立体声
                        soundData.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                    }

                    soundData.sampleRate = ByteReader.readInt(soundData.bytes, 24);

                    sounds.put(soundResId, soundData);
                }
                catch (IOException ex)
                {
                    // On a read error nothing is cached and false is returned, so play() starts no
                    // thread.
                    Logger.getLogger(SoundManager.class.getName()).log(Level.SEVERE, null, ex);
                    return false;
                }

                return true;
            }
        }

        public void startThread(int iterations)
        {
            // Callers set state to PLAYING before calling; otherwise no thread starts.
            if (state != STATE_PLAYING)
            {
                return;
            }

            loopCount = iterations;
            thread = null;
            thread = new Thread(this);

            thread.start();
        }

        /**
         * 播放指定声源 ID 的声源。
         * @param context   application context
         * @param track track
         * @param resId     资源 ID
         * @param iterations 重复次数，【0】只播放一次，负数为无限循环
         */
        public void play(Context context, AudioTrack track, int resId, int iterations)
        {
            // Waits for an earlier thread of this channel that has not yet terminated before
            // starting a new one. The wait comes before the lock, which that thread's run() needs.
            if (thread != null)
            {
                if (thread.getState() != Thread.State.TERMINATED)
                {
                    Log.d("play", "sound!!!!" + thread.getState());
                    try
                    {

                        thread.join();
                    }
                    catch (InterruptedException ex)
                    {
                        Logger.getLogger(SoundManager.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            }
            synchronized (this)
            {
                // 指定这个类中固有的字段
                this.track = track;
                // These fields must be set before loadSound(), which reads soundResId and context.
                soundResId = resId;
                this.context = context;
                writeOffset = 0;
                playPosition = 0;
                loopCount = iterations;
                finished = false;

                if (loadSound())
                {
                    thread = null;
                    thread = new Thread(this);
                    // 线程启动
                    thread.start();
                }
            }
        }

        public void reset()
        {
            if (track != null)
            {
                if (track.getState() == AudioTrack.STATE_INITIALIZED)
                {
                    track.stop();
                }
            }

            pauseMs = 0;

            loopCount = 0;

            state = SoundChannel.STATE_IDLE;

            synchronized (this)
            {
                // Cleared under the lock; the next play takes the data from the cache again.
                soundData = null;
                rawStream = null;
                dataStream = null;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void finalize() throws Throwable
        {
            super.finalize();
            Log.d("track End", "final");
        }

        /**
         * 创建新的 AudioTrack 并写入声源数据，在 loopCount != 0 且仍在播放时重复。
         */
        @SuppressWarnings("deprecation")
        @Override
        public void run()
        {
            // 预备状态
            state = STATE_PLAYING;
            synchronized (this)
            {
                if (soundData == null)
                {
                    return;
                }

                // The buffer is sized from the file's own format. A result below 1 is an error
                // from getMinBufferSize, and the sound is dropped.
                int actualBufferSize = android.media.AudioTrack.getMinBufferSize(soundData.sampleRate, soundData.channelConfig, soundData.encoding);
                if (actualBufferSize < 1)
                {
                    return;
                }

                // 释放旧的 AudioTrack
                if (track != null)
                {
                    // The old track is released only if initialized; the new one replaces it both
                    // here and in the manager's tracks[].
                    if (track.getState() == AudioTrack.STATE_INITIALIZED)
                    {
                        track.release();
                    }
                }
                track = null;

                // 按声源数据的格式创建 AudioTrack
                AudioTrack newTrack = new android.media.AudioTrack(AudioManager.STREAM_MUSIC, soundData.sampleRate, soundData.channelConfig, soundData.encoding, actualBufferSize, AudioTrack.MODE_STREAM);

                owner.tracks[index] = null;
                owner.tracks[index] = newTrack;
                track = newTrack;
                applyVolume();

                // A track that failed to initialize leaves the channel silent.
                if (track.getState() == android.media.AudioTrack.STATE_UNINITIALIZED)
                {
                    return;
                }
                try
                {
                    threadError = false;
                    track.play();
                    do
                    {
                        if (soundData != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                        {
                            // Resume case: a saved head of 1000 frames of 16-bit stereo gives byte
                            // offset 44 + 4000. The offset is then cleared, so repeats start after
                            // the header again.
                            if (writeOffset != 0)
                            {
                                // 从保存的位置继续写入
                                int offset = 44 + writeOffset * track.getChannelCount() * (soundData.encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
                                track.write(soundData.bytes, offset, dataLength - offset);
                                writeOffset = 0;
                            }
                            else
                            {
                                // 跳过 44 字节的文件头
                                track.write(soundData.bytes, 44, dataLength - 44);
                            }

                            // Pauses only when another pass may follow.
                            if (loopCount != 0)
                            {
                                if (pauseMs > 0)
                                {
                                    Thread.sleep(pauseMs);
                                }
                            }

                            // A negative loopCount never counts down, so the sound repeats until
                            // stopped. Counting: 0 or 1 gives one pass, 3 gives three.
                            if (loopCount > 0)
                            {
                                loopCount--;
                            }
                        }
                        else
                        {
                            if (loopCount != 0 && soundData != null && track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                            {
                                Thread.yield();
                                System.out.println(track.getState() + " error play " + track.getPlayState());
                            }
                        }

                        // Each pass waits 100 ms. A track that reports playing while its head is
                        // still 0 gets a flush; threadError is set if the head stays at 0.
                        Thread.sleep(100L);
                        if (track.getPlaybackHeadPosition() == 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                        {
                            Thread.yield();
                            track.flush();
                            if (track.getPlaybackHeadPosition() == 0)
                            {
                                System.out.println("thread error");
                                threadError = true;
                            }
                        }
                    }
                    // call stop during the loop will get it out eventually as well
                    while (loopCount != 0 && state == STATE_PLAYING);
                }
                catch (Exception ex)
                {
                    // Any failure, including an interrupted sleep, ends the loop.
                    loopCount = 0;
                    Logger.getLogger(SoundManager.class.getName()).log(Level.SEVERE, null, ex);
                }

                // Stops the track and marks the channel idle once the loop ends, so the next
                // refreshSlots() records it as inactive.
                reset();
            }
        }
    }
}
