/*
 * Holds one message as an ordered list of key=value params joined by '&', plus its raw text and an
 * optional binary body. Parsing a raw line fills params and reads the command from CMD. The put
 * methods edit params in place, and rebuildRaw must run before getRaw or toBytes reflect those
 * edits. Lookups scan the list in order and use the first match.
 */
package netclient;

import java.util.ArrayList;

public class ProtocolMessage {

	public byte[] body;
	ArrayList<Param> params = new ArrayList<Param>();
	private String command = "";
	private String raw = "";
	private int headerLength = 0;
	private int bodyLength = 0;
	private int flags = 0;

	public ProtocolMessage() {
	}

	/**
	 * Example: CMD=X&N=5 gives params CMD=X and N=5 and command X; without a CMD key, command is
	 * null.
	 */
	public ProtocolMessage(String raw) {
        String pairs[] = raw.split("&");
		for (int i = 0; i < pairs.length; i++) {
			params.add(new Param(pairs[i]));
		}

		this.raw = raw;
		headerLength = 0;
		bodyLength = 0;
		flags = 0;
		command = this.getString("CMD");
	}
	
	public void appendRaw(String str)
	{
		raw += str;
	}
	
	/**
	 * Replaces the value of the first param with this key in place, keeping its position, or
	 * appends a new param.
	 */
	public void putString(String key, String value) {
		int i = indexOfKey(key);
		if (i < 0) {
			params.add(new Param(key, value));
		} else {
			params.get(i).value = value;
		}
	}

	public void putInt(String key, int value) {
		int i = indexOfKey(key);
		if (i < 0) {
			params.add(new Param(key, "" + value));
		} else {
			params.get(i).value = "" + value;
		}
	}

	/**
	 * command is kept, though the CMD param is cleared with the others.
	 */
	public void reset() {
		params.clear();
		body = null;
		raw = "";
		headerLength = 0;
		bodyLength = 0;
		flags = 0;
	}

	/**
	 * Must be the last call, since params becomes null and any later lookup or put fails on it.
	 */
	public void release() {
		params = null;
		body = null;
	}

	public int indexOfKey(String key) {
		for (int i = 0; i < params.size(); i++) {
			if (params.get(i).key.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Example: params a=1 and b=2 give a=1&b=2; with no params raw stays empty.
	 */
	public void rebuildRaw() {
		raw = "";
		if (params.size() < 1)
			return;
		if (params.size() > 1) {

			for (int i = 0; i < params.size() - 1; i++) {
				raw += params.get(i).toAmpersandPair();
			}
			raw += params.get(params.size() - 1).toPair();
		} else {
			raw += params.get(0).toPair();
		}
	}

	public boolean hasKey(String key) {
		return indexOfKey(key) >= 0;
	}

	public byte[] toBytes() {
		return raw.getBytes();
	}

	public String getCommand() {
		return command;
	}

	public String getRaw() {
		return raw;
	}

	/**
	 * A missing key gives 0; a value that is null or not a decimal integer makes parseInt throw
	 * NumberFormatException.
	 */
	public int getInt(String key) {
		int i = indexOfKey(key);
		if (i < 0)
			return 0;
		else {
			return Integer.parseInt(params.get(i).value);
		}
	}

	public int removeInt(String key) {
		int i = indexOfKey(key);
		if (i < 0)
			return 0;
		else {
			return Integer.parseInt(params.remove(i).value);
		}
	}

	public String getString(String key) {
		int i = indexOfKey(key);
		if (i < 0)
			return null;
		else {
			return params.get(i).value;
		}
	}

	public String removeString(String key) {
		int i = indexOfKey(key);
		if (i < 0)
			return null;
		else {
			return params.remove(i).value;
		}
	}

	public void setCommand(String command) {
		// The command is also stored as the CMD param so that rebuildRaw writes it.
		this.command = command;
		this.putString("CMD", command);
	}

	public class Param implements Cloneable {
		String key;
		String value;

		public Param(String pair) {
            // Splits at the first '=' only, so a=b=c gives key a and value b=c; with no '=' the
            // value stays null.
            String keyval[] = pair.split("=", 2);
			if (keyval.length < 2) {
				key = keyval[0];
				return;
			}
			key = keyval[0];
			value = keyval[1];
		}

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String toAmpersandPair() {
			return key + "=" + value + "&";
		}

		public String toPair() {
			return key + "=" + value;
		}
	}	
}
