// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.api.beans.email;

import java.util.ArrayList;
import java.util.List;

public class EmailContext {

	private final List<String> toEmails = new ArrayList<String>();
	private final List<String> ccEmails = new ArrayList<String>();
	private final List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();
	private String subject;
	private String emailContent;

	public void addToEmail(String email) {
		toEmails.add(email);
	}

	public void addCCEmail(String email) {
		ccEmails.add(email);
	}

	public void addAttachment(EmailAttachment attachment) {
		attachments.add(attachment);
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setEmailContent(String emailContent) {
		this.emailContent = emailContent;
	}

	public List<String> getToEmails() {
		return toEmails;
	}

	public List<String> getCcEmails() {
		return ccEmails;
	}

	public List<EmailAttachment> getAttachments() {
		return attachments;
	}

	public String getSubject() {
		return subject;
	}

	public String getEmailContent() {
		return emailContent;
	}
}
