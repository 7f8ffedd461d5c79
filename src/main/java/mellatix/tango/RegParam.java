/*
 * Holds the registration numbers aid, sid and at, with a flag inf and a prefix pre, either given
 * directly or read from browser window names through the Netscape JavaScript bridge. The window
 * constructor parses three numbers from one of two window names and turns parse and linkage
 * failures into a TangoException.
 */
package mellatix.tango;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;
import netscape.security.PrivilegeManager;

/**
 * An encapsulation class for Tango/Appletanywhere registration parameters.
 *
 */

public class RegParam {
	private static String CL = "RegParam";

	public boolean inf = false;
	public String pre;
	public int aid = -1;

	public int sid = -1;
	public int at = -1;

	public RegParam(String pre, int aid, int sid, int at) throws TangoException {
		System.out.println(CL + ".RegParam(" + pre + "," + aid + "," + sid + "," + at + ")");

		this.pre = pre;
		// inf follows pre, so a null prefix marks the parameters as not inf.
		this.inf = this.pre != null;
		this.aid = aid;
		this.sid = sid;
		this.at = at;
	}

	public RegParam(JSObject win) throws TangoException {
		try {
			PrivilegeManager.enablePrivilege("UniversalBrowserAccess");

			JSObject top = (JSObject)win.getMember("top");
			String winName = (String)win.getMember("name");
			String topName = (String)top.getMember("name");
			// Example: a top name "win12_3_4" gives inf false and pre null, and the numbers are
			// read from that name; any other top name makes the given window's own name both the
			// parsed string and pre.
			inf = !topName.startsWith("win");
			String winParam = (inf)?winName:topName;
			pre = (inf)?winParam:null;
	
			// The first three characters are dropped, then three "_"-separated integers follow,
			// e.g. "win12_3_4" gives aid 12, sid 3, at 4. A non-numeric token, a name shorter than
			// three characters or fewer than three tokens is reported as a TangoException.
			StringTokenizer st = new StringTokenizer(winParam.substring(3), "_");
			aid = Integer.valueOf(st.nextToken()).intValue();
			sid = Integer.valueOf(st.nextToken()).intValue();
			at  = Integer.valueOf(st.nextToken()).intValue();
	
			System.out.println(CL + ".RegParam(): aid=" + aid + ",sid=" + sid + ",at=" + at +
				",inf=" + inf + ",pre=" + pre);

		} catch (UnsatisfiedLinkError ule) {
			throw new TangoException(CL + ": missing library: " + ule.getMessage());
		} catch (NoClassDefFoundError ncde) {
			throw new TangoException(CL + ": missing classes: " + ncde.getMessage());
		} catch (NumberFormatException nfe) {
			throw new TangoException(CL + ": corrupted window name: " + nfe.getMessage());
		} catch (StringIndexOutOfBoundsException sioobe) {
			throw new TangoException(CL + ": corrupted window name: " + sioobe.getMessage());
		} catch (NoSuchElementException nsee) {
			throw new TangoException(CL + ": corrupted window name: " + nsee.getMessage());
		}
	}
	
	public String toString() {
		// Gives, for example, "RegParam[null,12:3:4]" when pre is null.
		return CL + "[" + pre + "," + aid + ":" + sid + ":" + at + "]";
	}
}
