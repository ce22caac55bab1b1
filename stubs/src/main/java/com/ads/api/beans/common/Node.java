// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.api.beans.common;

public class Node {

	public enum NodeType {
		MM_PROJECT, MM_SUBJECT
	}
}
