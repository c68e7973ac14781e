// Stand-in for the mail library's MapiMessage class, which no reachable registry serves.
// It holds a message's MIME text as the storage stand-in writes it.
package com.aspose.email;

import jakarta.mail.MessagingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MapiMessage {

	byte[] content;

	public static MapiMessage fromMailMessage(MailMessage message) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			message.mime.writeTo(bos);
			MapiMessage mapi = new MapiMessage();
			mapi.content = bos.toByteArray();
			return mapi;
		} catch (IOException | MessagingException e) {
			throw new IllegalStateException(e);
		}
	}
}
