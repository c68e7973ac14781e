// Stand-in for the mail library's MailMessage class, which no reachable registry serves.
// It parses an EML or EMLX file into a MIME message with Jakarta Mail.
package com.aspose.email;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class MailMessage {

	MimeMessage mime;

	public static MailMessage load(String path) {
		try {
			byte[] data = Files.readAllBytes(Paths.get(path));
			int start = 0;
			int length = data.length;
			// An EMLX file holds the message's length on its first line, then the message, then
			// an XML property list that is not part of the message.
			if (path.toLowerCase().endsWith(".emlx")) {
				int eol = 0;
				while (data[eol] != '\n') {
					eol++;
				}
				length = Integer.parseInt(new String(data, 0, eol, StandardCharsets.US_ASCII).trim());
				start = eol + 1;
			}
			MailMessage message = new MailMessage();
			message.mime = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data, start, length));
			return message;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (MessagingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
