/*
 * Connects to an XMPP server, joins one class group-chat room at a time, and carries chat messages
 * between that room and the app as JSON bodies. login does its network work on a new thread and
 * reports through the Handler: 101 after a room is joined, and 102 when connecting, logging in or
 * joining fails on a fresh connection. Incoming room messages are parsed and stored in MessageDB,
 * with 103 posted for a readover marker and 111 for a stored message whose total is zero. Outgoing
 * text, images and audio are wrapped by toJson and sent through the room joined last.
 */
package com.melvenex.ischool.xmpp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.TalkMessage;
import com.melvenex.ischool.db.MessageDB;
import com.melvenex.ischool.db.UserDB;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.net.URI;
import java.text.SimpleDateFormat;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppUtils {
    private Handler handler;
    private int SERVER_PORT = 5222;
    private String SERVER_HOST = "xmpp-host.example";
    /**
     * Created by login, which replaces it with a new connection whenever it finds no authenticated
     * one.
     */
    private XMPPConnection connection = null;
    private String SERVER_NAME = "ubuntuserver4java";

    private String username, pwd, name;

    /**
     * The currently joined room. joinClass leaves it before replacing it, and every send goes
     * through it, so sending needs a prior successful join.
     */
    private MultiUserChat mu;
    private Context context;

    public XmppUtils(String username, String pwd, String name, Handler handler, Context context) {
        this.username = username;
        this.pwd = pwd;
        this.name = name;
        this.handler = handler;
        this.context = context;
    }


    public boolean isJoin() {
        return mu != null && mu.isJoined();
    }


    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public void leave() {
        if (isJoin()) {
            mu.leave();
        }
    }

    public void close() {
        // Leaves the room before disconnecting, while the connection can still carry the leave.
        leave();
        if (isConnected()) {
            connection.disconnect();
        }
    }

    public void login(final String classTalk, final int position) {
        // When already authenticated, only the room is switched, still off the calling thread, and
        // a join failure here is printed without posting 102.
        if (connection != null && connection.isAuthenticated()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        joinClass(classTalk, position);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // This flag is static, so it turns on Smack debug output for every connection.
            XMPPConnection.DEBUG_ENABLED = true;
            ConnectionConfiguration config = new ConnectionConfiguration(SERVER_HOST, SERVER_PORT);
            config.setSASLAuthenticationEnabled(false);
            connection = new XMPPConnection(config);

            new Thread() {
                @Override
                public void run() {
                    try {
                        // Connect, login and join run in this order on the worker thread, and any
                        // exception along the way stops the sequence and posts 102.
                        connection.connect();
                        connection.login(username, pwd);

                        joinClass(classTalk, position);

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(102);
                    }
                }
            }.start();
        }
    }

    public void joinClass(final String classTalk, final int position) throws XMPPException {
        LogUtils.e("进来了");
        if (mu != null) {
            mu.leave();
        }
        // The room address is classTalk followed by @conference. and the connection's service
        // name.
        mu = new MultiUserChat(connection, classTalk + "@conference." + connection.getServiceName());
        DiscussionHistory history = new DiscussionHistory();
        // A limit of zero characters asks the server to send no earlier room messages on join.
        history.setMaxChars(0);
        // Joins under the nickname name with no password and waits up to Smack's packet reply
        // timeout. A failure throws XMPPException, so 101 below is sent only after a successful
        // join.
        mu.join(name, null, history, SmackConfiguration.getPacketReplyTimeout());

        mu.addPresenceInterceptor(new PacketInterceptor() {

            @Override
            public void interceptPacket(Packet packet) {
                Presence presence = (Presence) packet;
            }
        });
        // This listener runs on Smack's packet thread, so it reports to the UI only through the
        // Handler.
        mu.addMessageListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                String from = message.getFrom();
                String to = message.getTo();
                if (message.getBody() != null) {
                    LogUtils.e("Receive old message: " + message.toXML());
                    try {
                        TalkMessage tmsg = new TalkMessage();
                        tmsg.setFrom(from);
                        tmsg.setTo(to);
                        JSONObject json = new JSONObject(message.getBody());
                        // optInt yields 0 when a key is absent, so a message without total counts
                        // as total 0.
                        int current = json.optInt("current");
                        int total = json.optInt("total");
                        boolean readover = json.optBoolean("readover");
                        // A readover marker only posts 103 and is not stored.
                        if (readover) {
                            handler.sendEmptyMessage(103);
                        } else {
                            // These fields are required: if any is missing, getString or getLong
                            // throws JSONException, the outer catch drops the message and nothing
                            // is stored.
                            tmsg.setType(json.getString("type"));
                            tmsg.setContent(json.getString("content"));
                            tmsg.setTime(json.getLong("time"));
                            tmsg.setUserid(json.getLong("userid"));
                            tmsg.setUsername(json.getString("username"));
                            tmsg.setClassid(json.getLong("classid"));
                            // The date must follow this pattern, with milliseconds after a space,
                            // or parse throws and the message is dropped.
                            tmsg.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").parse(json.getString("date")));
                            tmsg.setRole(json.getInt("role"));
                            try {
                                tmsg.setStudentid(json.getLong("studentid"));
                            } catch (Exception e) {
                                // studentid is only present for some senders
                            }
                            MessageDB db = MessageDB.getInstance(context);
                            db.addMessage(tmsg);
                            // readover is always false in this branch, so the test reduces to
                            // total == 0, which also holds when total is absent.
                            if (total == 0 && !readover) {
                                handler.obtainMessage(111).sendToTarget();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The message object carries the room name and its data bundle carries position.
        android.os.Message m = handler.obtainMessage(101, classTalk);
        m.getData().putInt("position", position);
        m.sendToTarget();
    }

    private String toJson(String content, String type, String suffix, String username, long time, long classid) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("content", content);
        result.put("type", type);
        result.put("suffix", suffix);
        result.put("processed", false);
        result.put("time", time);
        result.put("userid", UserDB.getInstance(context).getLoginUser().getUserid());
        result.put("username", username);
        // classid is written as a string such as "42", and the receiving getLong parses numeric
        // strings back to a long.
        result.put("classid", String.valueOf(classid));
        result.put("role", ISchoolApplication.getRole());
        // studentid is added only for parent logins, which is why the receiving side reads it in
        // its own try block.
        if (ISchoolApplication.isParent()) {
            result.put("studentid", UserDB.getInstance(context).getLoginStudent().getStudentid());
        }
        return result.toString();
    }

    public boolean sendMessage(String content, String username, long time, long classid) {
        try {
            // Sends synchronously on the caller's thread and returns false when building the JSON
            // or sending fails.
            mu.sendMessage(toJson(content, "text", "text", username, time, classid));
            return true;
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void sendImage(final String path, final String username, final long time, final long classid) {
        // Encoding and sending run on a new thread, failures are only printed, and the caller gets
        // no result.
        new Thread() {
            @Override
            public void run() {
                try {
                    mu.sendMessage(getFileString(path, username, time, classid));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void sendAudio(final String path, final String username, final long time, final long classid) {
        new Thread() {
            @Override
            public void run() {
                DataInputStream dis = null;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(path);
                    dis = new DataInputStream(fis);
                    // The buffer is sized from available(), which for a FileInputStream is the
                    // number of bytes left in the file, and then filled by a single read call.
                    byte b[] = new byte[dis.available()];
                    dis.read(b);
                    // NO_WRAP keeps line breaks out of the Base64. The suffix is the text after
                    // the last dot, so "clip.amr" gives "amr", and a path with no dot gives the
                    // whole path because lastIndexOf returns -1.
                    mu.sendMessage(toJson(Base64.encodeToString(b, Base64.NO_WRAP), "audio", path.substring(path.lastIndexOf('.') + 1), username, time, classid));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (dis != null) {
                            dis.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private String getFileString(String path, String username, long time, long classid) throws JSONException {
        // path is a URI string, and getPath strips the scheme. A string that is not a valid URI
        // makes URI.create throw, and sendImage's catch absorbs that.
        String filePath = URI.create(path).getPath();
        return toJson(Base64.encodeToString(getimage(filePath), Base64.NO_WRAP), "picture", filePath.substring(filePath.lastIndexOf('.') + 1), username, time, classid);
    }

    private byte[] getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        newOpts.inJustDecodeBounds = true; //只读边,不读内容
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float maxHeight = 800f;
        float maxWidth = 480f;
        int sampleSize = 1;
        // Landscape images are limited by width to 480 and portrait images by height to 800, while
        // square images match neither branch and keep sampleSize 1. For example, 1920x1080 gives
        // 1920/480 = 4, and 1080x1920 gives 1920/800 = 2.4, truncated to 2.
        if (w > h && w > maxWidth) {
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        }
        if (sampleSize <= 0) sampleSize = 1;
        newOpts.inSampleSize = sampleSize;
        // BitmapFactory rounds inSampleSize down to a power of two, so a computed 5 decodes at a
        // quarter of the size.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        return compressImage(bitmap);
    }

    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses at full JPEG quality first, and the loop runs only if that result is too
        // large.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // length / 1024 > 100 uses integer division, so the loop runs for 103424 bytes or more.
        // Quality steps through 100, 90 and so on down to 0, with the first pass repeating 100.
        // After quality 0, options becomes -10 and the loop stops, so the result can still be over
        // the limit.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return baos.toByteArray();
    }
}
