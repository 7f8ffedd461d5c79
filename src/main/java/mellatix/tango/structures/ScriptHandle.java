package mellatix.tango.structures;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import netscape.javascript.JSObject;

import mellatix.tango.TAgent;
import mellatix.tango.consts.CAConsts;
import mellatix.tango.consts.Const;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppRequestEventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.test.Log;

/**
 * A representation of the JavaScript Application in the Thread.
 * It implements add/remove from the List of Applications Handles.
 *
 * @see         mellatix.tango.structures.LocalApplications
 * @see         mellatix.tango.threads.AppThreadIn
 */

public class ScriptHandle implements Handle, Runnable {
    private static final String CL="ScriptHandle";
    private JSObject script;
    private int AID;
    private LocalApplications lapps;
    private MessageQueue q;
    private boolean exit;
    private Thread th;
    /**
     * 0xcb as a signed byte is -53; it marks the frames message, also called "203" in the log
     * below.
     */
    static final byte FRAMESMES=(byte)0xcb;

    /**
     * Constructor.
     *
     * @param so      a reference to the JavaScript object
     * @param aid     Application ID
     * @param lapps   local applications list
     */
	public ScriptHandle(JSObject so, int aid, LocalApplications lapps) {
	    script=so;
	    AID=aid;
	    this.lapps=lapps;
	    q=new MessageQueue();
	    th=new Thread(this,CL+":"+hashCode());
	    exit=false;
	    th.start();
	}

  	/*
	 * Thread method.
	 * Dispatches queued messages to the JavaScript callbacks.
	 */
	public void run() {
	    Object arg[]=new Object[2];
	    Message msg;
	    byte data[];
        while (!exit) {
            msg=q.getMessage();
            // Checked after waking, so the EmptyMessage posted by remove() is never dispatched.
            if (exit) return;
	        // CONTROL carries control data: byte 0 selects ISMASTER (master/slave state in byte 1,
	        // where YES means master) or FRAMESMES (a window list).
	        if (msg.getType()==Const.CONTROL) {
	            data=((AppEventMessage)msg).getData();
                byte type=data[0];
                if (type==CAConsts.ISMASTER) {
                    if (data[1]==CAConsts.YES) {
                        script.call("Tango_setMaster",null);
                    } else {
                        script.call("Tango_setSlave",null);
                    }
                } else if (type==FRAMESMES) {
                    DataInputStream dis=new DataInputStream(new ByteArrayInputStream(data));
                    try {
                        dis.readByte(); // type reading
                        // Frames payload after the type byte: an int count, then that many pairs
                        // of UTF strings, window name followed by source.
                        int size=dis.readInt();
                        for (int i=0; i<size; i++) {
                            arg[0]=dis.readUTF();
                            arg[1]=dis.readUTF();
                            script.call("Tango_respondWindows",arg);
                        }
                    } catch (IOException e) {
                        Log.err.println(CL+
                             ": error processing 203 message!: "+e, 2);
                        e.printStackTrace(Log.err);
                    } finally {
                        try {
                            dis.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
	        } else {
	            data=((AppEventMessage)msg).getData();
	            byte type=data[0];
	            int dataLength=data.length-1;
                // Byte 0 encodes the kind: NONCHANNEL_CHANNELID (-128) marks a plain string, 0..127
                // is the type of a byte message, and other negatives are the negated type of a
                // string message.
                if (type==TAgent.NONCHANNEL_CHANNELID) {
                    // This deprecated constructor takes the low 8 bits of each byte as a char,
                    // skipping the one-byte type prefix.
                    arg[0]=new String(data,0,1,dataLength);
                    script.call("Tango_receive",arg);
                } else if (type>=0) {
                    arg[0]=String.valueOf(type);
                    byte[] bdata=new byte[dataLength];
                    for (int i=0; i<dataLength; i++) {
                        bdata[i]=data[i+1];
                    }
                    arg[1]=bdata;
                    script.call("Tango_receiveBytes",arg);
                } else { // < 0
                    // Negating undoes putStringMessage, e.g. a stored -5 is reported as "5".
                    arg[0]=String.valueOf(-type);
                    arg[1]=new String(data,0,1,dataLength);
                    script.call("Tango_receiveString",arg);
                }
            }
	    }
    }

	/**
	 * Ask on other user windows open.
	 */
	public void askWindows() {
        lapps.sendAppToOther(AID,new AppEventMessage(Const.CONTROL,new byte[] { FRAMESMES }));
	}

    /**
     * Send the bytes message from JavaScript.
     *
     * @param type   type of message to send
     * @param data   message content
     */
    public void putBytesMessage(String type,byte data[]) {
        int isrctype=((Integer.valueOf(type)).intValue());
        // Layout: one type byte, then the payload. The type is truncated to a byte, so types over
        // 127 wrap to negative values and are read back as strings.
        byte msgdata[]=new byte[1+data.length];
        // save received type
     	msgdata[0]=(byte)isrctype;
        for (int i=0; i<data.length; i++) {
            msgdata[i+1]=data[i];
        }
        lapps.sendAppToOther(AID,new AppEventMessage(Const.DATA,msgdata));
    }


    /**
     * Send the string message from JavaScript.
     *
     * @param type   type of message to send
     * @param data   message content
     */
    public void putStringMessage(String type,String data) {
        // String types are sent negated so the receiver can tell them from byte types. A type of
        // 128 becomes -128 and collides with the plain-string marker.
        int isrctype=-((Integer.valueOf(type)).intValue());
        byte msgdata[]=new byte[1+data.length()];
        // save received type
        msgdata[0]=(byte)isrctype;
        // The deprecated getBytes keeps only the low byte of each char, so non-Latin-1 characters
        // are not preserved.
        data.getBytes(0,data.length(),msgdata,1);
        lapps.sendAppToOther(AID,new AppEventMessage(Const.DATA,msgdata));
    }

	/**
	 * Send the message from JavaScript.
	 *
	 * @param sdata   message content
	 */
    public void putMessage(String sdata) {
        int dataLength=sdata.length();
        byte msgdata[]=new byte[1+dataLength];
        // save "simple string" prefix
        msgdata[0]=TAgent.NONCHANNEL_CHANNELID;
        sdata.getBytes(0,dataLength,msgdata,1);
        lapps.sendAppToOther(AID,new AppEventMessage(Const.DATA,msgdata));
    }

	public void askMaster() {
        lapps.sendAppToOther(AID,new CAppRequestEventMessage(new byte[] { CAConsts.ISMASTER }));
	}

	/**
	 * Send the message to applet thread.
	 * Executed in the calling object's thread context.
	 *
	 * @param msg   message content
	 */
	public void sendLAToApp(Message msg) {
        q.putMessage(msg);
	}

    /**
     * Send finishing message to event handler.
     */
	public void finish() {
	    script.call("Tango_finish",null);
	}

    /**
     * Remove the handle from the applications' list and its identification
     * data from the Control Application.
     */
    public void remove() {
        // The flag is set before unblocking, so the woken thread sees it and returns.
        exit=true;
        q.unblock();
        lapps.terminated(AID);
     }
    /**
     * Set focus on window.
     */
    public void setFocus() {
        script.eval("focus();");
 	}

    /**
     * Convert object to a string.
     *
     * @return      String representation of the object
     */
    public String toString() {
        return "ScriptHandle[aid="+AID+",scr="+script+"]";
    }

}
