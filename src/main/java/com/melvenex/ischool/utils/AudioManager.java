/*
 * Records microphone audio into .amr files in a temporary cache directory, and plays audio from a
 * URI, holding one MediaRecorder and one MediaPlayer at a time in fields. Recording runs start()
 * and then end() or cancel(); end() returns the file that was written. play() releases any earlier
 * player, builds a new one and blocks in prepare() before it starts. stopPlaying() later uses the
 * image view and resource passed to play(). getAmplitude turns the recorder's peak amplitude into
 * a small log-scaled level, and getAmrDuration estimates a file's length by walking its frame
 * headers.
 */
package com.melvenex.ischool.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * 录音 播放 管理类
 */
public class AudioManager {
    /**
     * Receives the level messages posted by updateMicStatus.
     */
    private final Handler mHandler;
    MediaRecorder mediaRecorder;
    MediaPlayer mediaPlayer;
    File audioFile ;
    File dir;
    String uri ;

    /**
     * Divisor applied to the recorder's raw peak amplitude before the logarithm, in both level
     * methods.
     */
    private int BASE = 600;
    private int SPACE = 300;// 间隔取样时间
    private ImageView pic;
    private int stopResource;

    /**
     * The recording directory is created up front so that start() can write into it.
     */
    public AudioManager(Context context, Handler mHandler) {
        this.mHandler = mHandler;
//录音目录
        dir = new File(SystemUtils.getAudioCacheTmp(context));
        if (!dir.exists() || !dir.isDirectory()){
            dir.mkdirs();
        }
    }

    /**
     * 正在播放
     */
    public boolean isPlaying() {
        // An exception thrown by the player, for example on one that was already released, is
        // treated as not playing.
        boolean result = false;
        try {
            if (mediaPlayer != null) {
                result = mediaPlayer.isPlaying();
            }
        }catch (Exception e){
            //ignore
        }
        return result;
    }

    public void stopPlaying(){
        // Acts only while playing, and relies on pic and stopResource having been set by the
        // latest play().
        if (isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.release();
            pic.setImageResource(stopResource);
        }
    }

    public String getUri() {
        return uri;
    }

    /**
     * 网络播放。
     * @param uri
     * @param onCompletionListener
     * @param onErrorListener
     * @param onSeekCompleteListener
     * @param pic 播放图标的image
     * @param stopResource 不播放时候的播放图标
     *
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     * @throws IOException
     */
    public void play(String uri,MediaPlayer.OnCompletionListener onCompletionListener,
                      MediaPlayer.OnErrorListener onErrorListener, MediaPlayer.OnSeekCompleteListener onSeekCompleteListener,
                      ImageView pic, final int stopResource)
            throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        // The arguments are kept so that getUri() and stopPlaying() can use them after this call
        // returns.
        this.uri = uri;
        this.pic = pic;
        this.stopResource = stopResource;
        // The previous player is released before it is replaced, so its native resources are
        // freed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // 设置音频流类型和播放源
        mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(this.uri);
        // 不循环播放
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        // prepare() is synchronous, so for a network URI this blocks the calling thread until the
        // source is ready, and its failures reach the caller as exceptions.
        mediaPlayer.prepare();
        mediaPlayer.start();

    }


    /**
     * The recorder setters run in the order MediaRecorder requires: source, then output format,
     * then encoder and output file, all before prepare().
     */
    public void start() throws IOException {
        mediaRecorder = new MediaRecorder();
//声音源头
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
//设置输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        // 音频的输出文件
        audioFile = new File(dir, new Date().getTime() + ".amr");
        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        try {
            // 准备、开始
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaRecorder.start();
    }

    /**
     * Must follow start(), since it uses the recorder that start() created. After release the
     * recorder cannot be reused, and the next start() makes a new one.
     */
    public File end() {
        mediaRecorder.stop();
        mediaRecorder.release();
        return audioFile;
    }

    /**
     * Finishes the recording through end() and then removes the file, so nothing is left from a
     * cancelled take.
     */
    public void cancel() {
// 停止/释放
        end();
// 删除文件
        if (audioFile.exists()) {
            audioFile.delete();
        }
    }

    /**
     * Posts message 113 with db/4 as its object. Example: a peak of 6000 gives ratio 10, db =
     * 20·log10(10) = 20, and the message carries 5. A ratio of 0 or 1 leaves db at 0.
     */
    private void updateMicStatus() {
        if (mediaRecorder != null) {
            int ratio = mediaRecorder.getMaxAmplitude() / BASE;
            int db = 0;// 分贝
            if (ratio > 1){
                db = (int) (20 * Math.log10(ratio));
            }
            mHandler.obtainMessage(113   , db / 4).sendToTarget();
        }
    }

    /**
     * Returns 0 without a recorder or for a ratio of 1 or less; otherwise the level is db*6/30,
     * which is db/5 in integer terms. Example: peak 32767 / 600 = 54, 20·log10(54) ≈ 34.6 → 34,
     * and 34*6/30 = 6.
     */
    public int getAmplitude() {
        int db = 0;
        if (mediaRecorder != null) {
            int ratio = mediaRecorder.getMaxAmplitude() / BASE;

            if (ratio > 1)
                db = (int) (20 * Math.log10(ratio));
        }
        return db*6/30;
    }


    /**
     * Starts reading at byte offset 6. From each header byte it takes bits 3–6 as an index (always
     * 0–15, so always inside packedSize), skips that entry plus one byte, and counts a frame. The
     * result is frameCount*20 plus the value of duration at exit. Example: three headers of 0x3C
     * each give index 7 → 31+1 = 32 bytes. A length of 102 visits 6, 38 and 70; at 102 the read
     * fails, which gives (102−6)/650 = 0, so the result is 60.
     */
    public static long getAmrDuration(File file) throws IOException {
        long duration = -1;
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();//文件的长度
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = -1;
            byte[] datas = new byte[1];//初始数据值
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            duration += frameCount * 20;//帧数*20
        } catch (Throwable e) {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
            throw e;
        }
        randomAccessFile.close();
        return duration;
    }
}
