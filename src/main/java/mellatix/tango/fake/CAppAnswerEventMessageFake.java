/*
 * Answers a control message locally instead of over the network. It keeps the request's first data
 * byte as the answer type and reads the master, user and participant names from the given agent on
 * each call.
 */
package mellatix.tango.fake;

import java.util.Vector;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;

/**
 * Test implementation of CAppAnswerEventMessage.
 */
class CAppAnswerEventMessageFake extends CAppAnswerEventMessage {

  private static final String CL = "CAppAnswerEventMessageFake";

  private byte type;
  private TLAgentFake agent;
  
  CAppAnswerEventMessageFake(AppEventMessage am, TLAgentFake agent) {
    super(new byte[1]);
    // An empty data array makes this throw, since index 0 is read.
    type = am.getData()[0];
    this.agent = agent;
  }

  public byte getAnswerType() {
    return type;
  }

  public boolean isMaster() {
    // Master exactly when the agent's master name equals its user name, which setMaster keeps in
    // step.
    return getMastername().equals(getUsername());
  }

  public String getMastername() {
    return agent.masterName;
  }

  public String getUsername() {
    return agent.userName;
  }

  public Vector getParticipants() {
    return agent.participantNames;
  }

  public Vector getActiveUsers() {
    return getParticipants();
  }

  public Vector getLocalApps() {
    return new Vector();
  }

  public String getHostname() {
    return "host";
  }

  public String toString() {
    return CL+"[]";
  }
}
