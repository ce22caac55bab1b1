// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.api.beans.email;

public class EmailAttachment {

	private String attachmentName;
	private String filePath;

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
