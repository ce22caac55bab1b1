// Stand-in for the host platform's SDK mail service (not the real SDK): it composes the real MIME
// message and writes it as a .eml file into the folder named by the setting "mail.outbox"
// (system property), instead of sending it.
package com.ads.api.util;

import com.ads.api.beans.email.EmailAttachment;
import com.ads.api.beans.email.EmailContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailUtil {

	public static final String OUTBOX = "mail.outbox";

	public static Properties getEmailProperties() {
		Properties properties = new Properties();
		properties.setProperty(OUTBOX, System.getProperty(OUTBOX, "target/outbox"));
		return properties;
	}

	public static void testEmailService(EmailContext emailContext, Properties properties) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		for (String to : emailContext.getToEmails()) {
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to.trim(), true));
		}
		for (String cc : emailContext.getCcEmails()) {
			message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc.trim(), true));
		}
		message.setSubject(emailContext.getSubject(), "UTF-8");
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(emailContext.getEmailContent(), "text/html; charset=UTF-8");
		multipart.addBodyPart(body);
		for (EmailAttachment attachment : emailContext.getAttachments()) {
			MimeBodyPart part = new MimeBodyPart();
			part.attachFile(attachment.getFilePath());
			part.setFileName(attachment.getAttachmentName());
			multipart.addBodyPart(part);
		}
		message.setContent(multipart);
		message.saveChanges();
		File outbox = new File(properties.getProperty(OUTBOX));
		outbox.mkdirs();
		try (OutputStream out = new FileOutputStream(File.createTempFile("mail_", ".eml", outbox))) {
			message.writeTo(out);
		}
	}
}
