package mellatix.tango;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import mellatix.tango.consts.CAConsts;
import mellatix.tango.consts.Const;
import mellatix.tango.extras.BvListener;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.structures.LocalBase;

/**
 * One session handler!
 * Can have multiple listeners
 *
 */
public class TAgent implements TLListener {
	private static final String CL = "TAgent";

	/**
	 * -128 fits the one-byte channel field unchanged, since (byte)-128 is still -128.
	 */
	public static final int NONCHANNEL_CHANNELID = -128;

	private TLAgent lAgent;
	private QueueHandler priMsgQueue;
	private QueueHandler sysMsgQueue;
    
    // Listener datastructures
    protected Hashtable/* Integer->Vector[TDataListener] */ channels = new Hashtable();
    protected Vector/* TControlListener */ contList = new Vector();
    protected Vector/* BvListener */ bvList = new Vector();
    protected Vector/* TCrossDataListener */ crossList = new Vector();

	// Session asynchronous message info
	protected Boolean isMaster;
	private Boolean previousIsMaster;
	protected String masterName;

	protected String userName;

	private Vector participants;
	private Vector previousParticipants;
	
	protected Hashtable partipuids;

	// Asynchronous querying handling

	private SyncQuery sq_isMaster = new SyncQuery(this, CAConsts.ISMASTER);
	private SyncQuery sq_masterName = new SyncQuery(this, CAConsts.MASTERNAME);
	private SyncQuery sq_userName = new SyncQuery(this, CAConsts.USERNAME);
	private SyncQuery sq_participants = new SyncQuery(this, CAConsts.PARTICIPANTS);
	private SyncQuery sq_partipuid = new SyncQuery(this, CAConsts.PARTIPUID);

	//-------------------------------------------------------------------------

	public static String getVersion() {
		return LocalBase.getPluginVersion();
	}

	//-------------------------------------------------------------------------
    
	public TAgent() { }
	
	public void setTLAgent(TLAgent tla) {
		String sysMsgQueueName = "TAgent["+tla.getSessionId()+"].sysMsgQueue";
		sysMsgQueue = new QueueHandler(sysMsgQueueName, new SysMsgHandler(this));
		new Thread(sysMsgQueue, sysMsgQueueName).start();

		String priMsgQueueName = "TAgent["+tla.getSessionId()+"].priMsgQueue";
		priMsgQueue = new QueueHandler(priMsgQueueName, new PriMsgHandler(this));
		Thread priThread = new Thread(priMsgQueue, priMsgQueueName);
		priThread.setPriority(Math.max(priThread.getPriority()-1, Thread.MIN_PRIORITY)); // data queue runs one priority step lower
		priThread.start();
		
		// The listener is registered only after both queues exist, so receive() never finds a
		// queue unset.
		lAgent = tla;
		lAgent.setTLListener(this);
	}
	
	public TAgent(TLAgent tla) {
		this();
		setTLAgent(tla);
	}
	
	//-------------------------------------------------------------------------

	public void exit() {
		lAgent.exit();
		sq_isMaster.quit();
		sq_masterName.quit();
		sq_userName.quit();
		sq_participants.quit();
		sq_partipuid.quit();
		// Stopping ends each queue thread; messages still queued are not delivered.
		priMsgQueue.stop();
		sysMsgQueue.stop();
	}

	//-------------------------------------------------------------------------
    // LISTENER METHODS

	/** Adds the listener to the specified channel
	 */
    public void addTDataListener(int channelID,
			TDataListener tdl) {
        Integer cid = new Integer(channelID);
        Vector cl = (Vector)channels.get(cid);
        if (cl==null) {
        	cl = new Vector();
            channels.put(cid, cl);
        }
        // Removing before adding keeps a listener at most once per channel and moves it to the end
        // of the delivery order.
        cl.removeElement(tdl);
        cl.addElement(tdl);
    }

	/** Adds the listener to the NONCHANNEL channelID
	 */
	public void addTDataListener(TDataListener tdl) {
		addTDataListener(NONCHANNEL_CHANNELID, tdl);
	}

	/** Removes the TDataListener from any channel in which it may have been added
	 */
	public void removeTDataListener(TDataListener tdl) {
		// The listener is removed from every channel; emptied channel vectors stay in the table.
		for (Enumeration e = channels.elements(); e.hasMoreElements();) {
			Vector cl = (Vector)e.nextElement();
			cl.removeElement(tdl);
		}
	}
	
	public void addTControlListener(TControlListener tcl) {
		contList.removeElement(tcl);
		contList.addElement(tcl);
	}
	
	public void removeTControlListener(TControlListener tcl) {
		contList.removeElement(tcl);
	}

	public void addTCrossDataListener(TCrossDataListener tcdl) {
		crossList.removeElement(tcdl);
		crossList.addElement(tcdl);
	}
	
	public void removeTCrossDataListener(TCrossDataListener tcdl) {
		crossList.removeElement(tcdl);
	}

	public void addBvListener(BvListener bvl) {
		bvList.removeElement(bvl);
		bvList.addElement(bvl);
	}
	
	public void removeBvListener(BvListener bvl) {
		bvList.removeElement(bvl);
	}

	// RECEIVE METHODS

	public final void receive(AppEventMessage msg) {
		int type = msg.getType();

		switch (type) {
			// Channel data goes to the lower-priority queue thread.
			case Const.DATA:
				priMsgQueue.add(msg);
			break;
			case Const.CONTROL:
				try {
					CAppAnswerEventMessage cmsg = (CAppAnswerEventMessage)msg;
					// Session state is updated on the receiving thread before the message is
					// queued. Answers can then reach a query made from the system queue thread,
					// e.g. getMasterName() inside a listener callback. The queued copy then drives
					// the change callbacks. A CONTROL message of any other class is logged and
					// dropped.
					handleSysMsgSync(cmsg);
					sysMsgQueue.add(cmsg);
				} catch (ClassCastException cce) {
					System.err.println("TAgent.receive("+msg+"): "+cce);
				}
			break;

			default:
			    System.err.println("TAgent.receive("+msg+"): " +
					"no such type: "+type);
		    break;
		}
	}

	final void handlePriMsg(AppEventMessage msg) {
		byte[] data = msg.getData();
		// The byte is sign-extended into the key, so only listeners registered with an ID in
		// -128..127 can match; a channel sent as 200 arrives as -56. The data must hold at least
		// this channel byte.
		byte channelID = data[0]; // mind possible overflow at channelID==255
		byte[] rdata = new byte[data.length-1];
		System.arraycopy(data, 1, rdata, 0, rdata.length);

    	Vector cl = (Vector)channels.get(new Integer(channelID));
		if (cl!=null) {
			// A listener may be removed meanwhile, so a copy of the list is walked.
			cl = (Vector)cl.clone();
			for (int j=0; j<cl.size(); j++) {
        		TDataListener tdl = (TDataListener)cl.elementAt(j);
				tdl.receive(rdata);
			}
		}
	}

	/**
	 * Previous values are saved before being overwritten so handleSysMsgAsync can compare old and
	 * new.
	 */
	private final synchronized void handleSysMsgSync(CAppAnswerEventMessage msg) {
		switch (msg.getAnswerType()) {
	        case CAConsts.ISMASTER:
	            // A master change makes the cached master name stale, so the next getMasterName()
	            // queries again.
	            this.masterName = null;
				this.previousIsMaster = this.isMaster;
				this.isMaster = new Boolean(msg.isMaster());
				sq_isMaster.response(msg);
			break;
			case CAConsts.USERNAME:
				this.userName = msg.getUsername();
				sq_userName.response(msg);
			break;
			case CAConsts.MASTERNAME:
				this.masterName = msg.getMastername();
				sq_masterName.response(msg);
			break;
			case CAConsts.PARTICIPANTS:
				// A new participant list invalidates the name-to-uid map; getUID() refetches it.
				this.partipuids = null;
				this.previousParticipants = this.participants;
				this.participants = msg.getParticipants();
				sq_participants.response(msg);
			break;
			case CAConsts.PARTIPUID: {
	            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(msg.getData()));
	            // The body is a sequence of (int uid, modified-UTF name) pairs read until the
	            // stream is empty. On a read error, pairs already read stay in the map and the
	            // query is still answered.
	            partipuids = new Hashtable();
	            try {
	                while (dis.available()>0) {
	                    Integer uid = new Integer(dis.readInt());
	                    String name = dis.readUTF();
	                    partipuids.put(name, uid);
	                }
	            } catch (IOException ioe) {
	                System.err.println("TAgent.handleSysMsgSync("+msg+")" + ": error processing PARTIPUID message!: " + ioe);
					ioe.printStackTrace();
	            }
				sq_partipuid.response(msg);
			} break;
			default:
			break;
		}
	}
	
	/**
	 * Runs on the system queue thread after handleSysMsgSync has already applied the same message.
	 */
	final void handleSysMsgAsync(CAppAnswerEventMessage msg) {
		switch (msg.getAnswerType()) {
	        case CAConsts.ISMASTER:
				// The first master status only sets the baseline; listeners hear only of later
				// changes.
				if (previousIsMaster==null) {
					this.previousIsMaster = this.isMaster;
				} else if (!previousIsMaster.equals(this.isMaster)) {
					Vector cl = (Vector)contList.clone();
					for (int i=0; i<cl.size(); i++) {
						TControlListener tcl = (TControlListener)cl.elementAt(i);
						tcl.masterChanged(isMaster(), getMasterName());
					}
					this.previousIsMaster = this.isMaster;
				}
			break;
	        case CAConsts.PARTICIPANTS:
				// The first participant list only sets the baseline; no join or leave events are
				// fired for it.
				if (previousParticipants==null) {
					this.previousParticipants = this.participants;
					return;
				}
				Vector cl = (Vector)contList.clone();
				// find participants that left
				for (int i=0; i<previousParticipants.size(); i++) {
					Object pname = previousParticipants.elementAt(i);
					// contains() compares with equals, so names match by value.
					if (!participants.contains(pname)) {
						for (int j=0; j<cl.size(); j++) {
							TControlListener tcl = (TControlListener)cl.elementAt(j);
							tcl.participantLeft((String)pname);
						}
					}
				}
				// find participants that joined
				for (int i=0; i<participants.size(); i++) {
					Object pname = participants.elementAt(i);
					if (!previousParticipants.contains(pname)) {
						for (int j=0; j<cl.size(); j++) {
							TControlListener tcl = (TControlListener)cl.elementAt(j);
							tcl.participantJoined((String)pname);
						}
					}
				}
				this.previousParticipants = this.participants;
			break;
	        case CAConsts.JOIN:
	            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(msg.getData()));
	            try {
	                // This message type carries one extra byte before the same rpid, rc, text
	                // layout that NEW and DELETE use.
	                dis.readByte(); // leading byte is skipped
                    int rpid = dis.readInt();
                    int rc = dis.readInt();
					String text = getStringForBv(dis);
					for (int i=0; i<bvList.size(); i++) {
						BvListener bvl = (BvListener)bvList.elementAt(i);
						bvl.connected(text, rc, rpid);
					}
	            } catch (IOException ioe) {
	                System.err.println("TAgent.handleSysMsgSync("+msg+")" +
						": error processing JOIN message!: " + ioe);
					ioe.printStackTrace();
	            }
	        break;
	        case CAConsts.NEW:
	            DataInputStream udis = new DataInputStream(new ByteArrayInputStream(msg.getData()));
	            try {
                    int rpid = udis.readInt();
                    int rc = udis.readInt();
					String utext = getStringForBv(udis);
					for (int i=0; i<bvList.size(); i++) {
						BvListener bvl = (BvListener)bvList.elementAt(i);
						bvl.participantJoined(utext, rc, rpid);
					}
	            } catch (IOException ioe) {
	                System.err.println("TAgent.handleSysMsgSync("+msg+")" +
						": error processing NEW message!: " + ioe);
					ioe.printStackTrace();
	            }
	        break;
	        case CAConsts.LEAVE:
				for (int i=0; i<bvList.size(); i++) {
					BvListener bvl = (BvListener)bvList.elementAt(i);
					bvl.disconnected();
				}
			break;
	        case CAConsts.DELETE:
	            DataInputStream ddis = new DataInputStream(new ByteArrayInputStream(msg.getData()));
	            try {
                    int rpid = ddis.readInt();
                    int rc = ddis.readInt();
					String dtext = getStringForBv(ddis);
					for (int i=0; i<bvList.size(); i++) {
						BvListener bvl = (BvListener)bvList.elementAt(i);
						bvl.participantLeft(dtext, rc, rpid);
					}
	            } catch (IOException ioe) {
	                System.err.println("TAgent.handleSysMsgSync("+msg+")" +
						": error processing DELETE message!: " + ioe);
					ioe.printStackTrace();
	            }
			break;
			default:
			break;
		}
	}

	private String getStringForBv(DataInputStream dis) throws IOException {
		// The length is one unsigned byte, so the text is 0..255 bytes. It is decoded with the
		// platform default charset.
		int strLen = dis.readUnsignedByte();
		byte buf[] = new byte[strLen];
		dis.readFully(buf);
		return new String(buf);
	}

	//-------------------------------------------------------------------------
    // SEND METHODS

	void send(AppEventMessage msg) {
		lAgent.send(msg);
	}
    
	/** Sends data to a specific channel
	 * 
	 * @param	channelNumber - number of channel
	 * @param 	data - data to be sent
	 */
    public void send(int channelNumber, byte[] data) {
		// The channel byte is prepended: 4 data bytes become a 5-byte message with the channel at
		// index 0. Only the low 8 bits of channelNumber are kept.
		byte[] obj = new byte[1+data.length];
		obj[0]=(byte)channelNumber; // mind possible overflow at channelID==255
		System.arraycopy(data, 0, obj, 1, data.length);
    	send(new AppEventMessage(Const.DATA, obj));
    }

    public void selectiveSend(int channelNumber, String[] pnames, byte[] data) {
		// Every name is resolved before anything is sent, so one unknown name throws
		// NoSuchElementException and nothing is sent.
		int[] uidsA = new int[pnames.length];
		for (int i=0; i<uidsA.length; i++) {
			uidsA[i] = getUID(pnames[i]);
		}
		byte[] obj = new byte[1+data.length];
		obj[0]=(byte)channelNumber; // mind possible overflow at channelID==255
		System.arraycopy(data, 0, obj, 1, data.length);
    	lAgent.send(uidsA, new AppEventMessage(Const.DATA, obj));
    }

	public void crossSend(String sessionName, byte[] data) {
		// NOT SUPPORTED YET!
		throw new RuntimeException("crossSend() not implemented!");
	}
    
    /** Sends data to default channel
     */
    public void send(byte[] data) {
    	send(NONCHANNEL_CHANNELID, data);
    }
		
    /** Sends data to default channel and specific participants
     */
    public void selectiveSend(String[] pnames, byte[] data) {
    	selectiveSend(NONCHANNEL_CHANNELID, pnames, data);
    }

    
	protected int getUID(String pname) throws NoSuchElementException {
		// The uid map is fetched on demand and cleared whenever a new participant list arrives, so
		// it is read once into a local; cleared again before that read, it is fetched anew.
		Hashtable uids = partipuids;
		while (uids==null && sq_partipuid.query()) {
			uids = partipuids;
		}
		Integer uid = (Integer)uids.get(pname);
		if (uid==null) {
			throw new NoSuchElementException(pname);
		}
        return uid.intValue();
    }

	//--------------------------------------------------------------------------
	// INFORMATION TAKING METHODS
	
	public String[] getSessionNames() {
		throw new RuntimeException("getSessionNames() not implemented!");
	}
	
	/** WARNING:
	 *	This call may lead to "deadlock"!
	 *	Whereas a callback mechanism is not implemented, publicize the method
	 *	call rather then querying.
	 *	In this case do not query but wait for the corresponding callback!
	 */
	public String getUserName() {
	    if (userName==null) {
	        sq_userName.query();
	    }
	    return userName;
	}

	/** WARNING:
	 *	This call may lead to "deadlock"!
	 *	Whereas a callback mechanism is not implemented, publicize the method
	 *	call rather then querying.
	 *	In this case do not query but wait for the corresponding callback!
	 */
	protected Vector getParticipants() {
	    if (participants==null) {
	        sq_participants.query();
	    }
	    return participants;
	}

	/** WARNING:
	 *	This call may lead to "deadlock"!
	 *	Whereas a callback mechanism is not implemented, publicize the method
	 *	call rather then querying.
	 *	In this case do not query but wait for the corresponding callback!
	 */
	public String[] getParticipantNames() {
		return vectorToStringArray(getParticipants());
	}

	/** WARNING:
	 *	This call may lead to "deadlock"!
	 *	Whereas a callback mechanism is not implemented, publicize the method
	 *	call rather then querying.
	 *	In this case do not query but wait for the corresponding callback!
	 */
	public String getMasterName() {
	    if (masterName==null) {
	        sq_masterName.query();
	    }
	    return masterName;
	}

	/** WARNING:
	 *	This call may lead to "deadlock"!
	 *	Whereas a callback mechanism is not implemented, publicize the method
	 *	call rather then querying.
	 *	In this case do not query but wait for the corresponding callback!
	 */
	public boolean isMaster() {
	    if (isMaster==null) {
	        sq_isMaster.query();
	    }
	    return isMaster.booleanValue();
	}
	
	public boolean isAudioAvailable() {
		return LocalBase.isAudioAvailable();
	}

	//-------------------------------------------------------------------------
	// toString() METHODS

	private static String[] vectorToStringArray(Vector v) {
		// A null vector maps to null rather than an empty array.
		if (v==null) {
			return null;
		}
		int size = v.size();
		String[] sa = new String[size];
		for (int i=0; i<size; i++) {
			sa[i] = v.elementAt(i).toString();
		}
		return sa;
	}

	private static String arrayToString(Object[] oa, String prefix, String separator, String suffix) {
		int length;
		if (oa!=null) {
			length = oa.length;
		} else {
			// For a null array, 6 only sizes the buffer; the result is just prefix and suffix,
			// e.g. "{}".
			length = 6;
		}
		// Capacity assumes about 10 characters per element; the buffer grows if more are needed.
		StringBuffer sb = new StringBuffer(length*10);
		if (prefix!=null) {
			sb.append(prefix);
		}
		if (oa!=null) {
			for (int i=0; i<length; i++) {
				sb.append(oa[i].toString());
				if (i<length-1) {
					sb.append(separator);
				}
			}
		}
		if (suffix!=null) {
			sb.append(suffix);
		}
		return sb.toString();
	}

	private static String arrayToString(Object[] oa) {
		return arrayToString(oa, "{", ",", "}");
	}

	private static String vectorToString(Vector v) {
		return arrayToString(vectorToStringArray(v));
	}

	public String toString() {
		// May issue session queries when user name or master status is not yet known.
		return CL+"[" +
			"sid=" + lAgent.getSessionId() +
			",userName=" + getUserName() +
			",isMaster=" + isMaster() +
			"]";
	}

    //------------------------------------------------------------------------
    
	public static void main(String[] args) {
		System.out.println(getVersion());
	}
}
